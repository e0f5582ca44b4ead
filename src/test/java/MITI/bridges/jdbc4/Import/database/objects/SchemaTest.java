/*
 * Checks Schema.parseFrom on comma-separated records of exactly five fields: native id, name,
 * catalog, comment and a system flag, where S marks a system schema.
 */
package MITI.bridges.jdbc4.Import.database.objects;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SchemaTest {
    @Test
    void parsesAMockSchemaOfFiveFields() {
        Schema schema = Schema.parseFrom("7,HR,SALES,staff,S");
        assertEquals("HR", schema.getName());
        assertEquals("SALES", schema.getCatalogName());
        assertEquals("7", schema.getNativeId());
        assertEquals("staff", schema.getComment());
        assertTrue(schema.isSystem());
        // An empty fifth field or a sixth field makes parseFrom return null.
        assertNull(Schema.parseFrom("7,HR,SALES,staff,"));
        assertNull(Schema.parseFrom("7,HR,SALES,staff,S,x"));
    }
}
