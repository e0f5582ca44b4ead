-- An Oracle DDL script: two tables, a view and a procedure (import it with Default schema=HR)
CREATE TABLE dept (
  id   NUMBER(10) PRIMARY KEY,
  name VARCHAR2(30) NOT NULL
);
CREATE TABLE emp (
  id     NUMBER(10) PRIMARY KEY,
  name   VARCHAR2(50),
  salary NUMBER(8,2),
  dept   NUMBER(10) REFERENCES dept
);
CREATE TABLE emp_hist (id NUMBER(10), name VARCHAR2(50), dept_name VARCHAR2(30));
CREATE VIEW emp_v AS SELECT e.id, e.name, d.name AS dept_name FROM emp e JOIN dept d ON e.dept = d.id;
CREATE OR REPLACE PROCEDURE archive_emp AS
BEGIN
  INSERT INTO emp_hist (id, name, dept_name)
  SELECT e.id, e.name, d.name FROM emp e JOIN dept d ON e.dept = d.id;
END;
/
