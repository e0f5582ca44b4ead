package MITI.sdk;

import MITI.sdk.util.ObjectCollector;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A model object: scalar values by name, and roles by name that hold linked objects in creation order. A role's
 * inverse is the role of the same link seen from the other object. An inverse whose name starts with "^" makes the
 * link a containment: the object in that role is the parent. Roles whose name starts with "~" are not saved.
 */
public abstract class MIRObject {
	static final int ONE = 1, INVERSE_ONE = 2;
	static final Comparator<MIRObject> BY_ID = Comparator.comparingLong(o -> o.id);
	private static final AtomicLong ids = new AtomicLong();

	final long id = ids.incrementAndGet();
	final Map<String, Object> values = new ConcurrentHashMap<>();
	final Map<String, SortedSet<MIRObject>> roles = new HashMap<>();

	public short getElementType() {
		return MIRAllClasses.getElementType(getClass());
	}

	public boolean isInstanceOf(short type) {
		for (Class<?> c = getClass(); c != MIRObject.class; c = c.getSuperclass())
			if (MIRAllClasses.getElementType(c) == type)
				return true;
		return false;
	}

	public String getName() {
		return value("Name", "");
	}

	public void setName(String name) {
		put("Name", name);
	}

	public MIRObject getParent() {
		synchronized (MIRObject.class) {
			for (Map.Entry<String, SortedSet<MIRObject>> role : roles.entrySet())
				if (role.getKey().startsWith("^") && !role.getValue().isEmpty())
					return role.getValue().first();
			return null;
		}
	}

	public MIRModel getRootModel() {
		MIRObject o = this;
		while (o != null && !(o instanceof MIRModel))
			o = o.getParent();
		return (MIRModel) o;
	}

	/** Deletes the contained objects and unlinks this object from all others; a second call does nothing. */
	public void delete() {
		synchronized (MIRObject.class) {
			for (MIRObject o : linked())
				if (o.getParent() == this)
					o.delete();
				else
					o.roles.values().forEach(s -> s.remove(this));
			roles.clear();
		}
	}

	public void depthTraversal(ObjectCollector collector) {
		collector.collect(this);
		for (MIRObject o : children())
			o.depthTraversal(collector);
	}

	/** This object and its contained objects, one "class name" line each, indented by depth; a content also shows its model, or else its model file. */
	public String printTree() {
		StringBuilder sub = new StringBuilder();
		for (MIRObject o : children())
			sub.append(o.printTree());
		if (this instanceof MIRContent) {
			MIRModel model = ((MIRContent) this).getModel();
			if (model != null)
				sub.append(model.printTree());
			else if (values.containsKey(MIRContent.MODEL_FILE))
				sub.append("file ").append(values.get(MIRContent.MODEL_FILE)).append('\n');
		}
		return getClass().getSimpleName() + " " + getName() + "\n" + sub.toString().replaceAll("(?m)^", "  ");
	}

	@Override
	public String toString() {
		return getName();
	}

	@SuppressWarnings("unchecked")
	<T> T value(String key, T unset) {
		Object value = values.get(key);
		return value == null ? unset : (T) value;
	}

	void put(String key, Object value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	/** Links o under role, and this under inverse in o; ONE / INVERSE_ONE: that role holds one object, which o replaces. */
	boolean add(String role, MIRObject o, String inverse, int flags) {
		synchronized (MIRObject.class) {
			if (o == null || contains(role, o))
				return false;
			if (inverse.startsWith("^") && o.getParent() != null)
				throw new IllegalArgumentException(o + " already belongs to " + o.getParent());
			if ((flags & ONE) != 0)
				remove(role, null, inverse);
			if ((flags & INVERSE_ONE) != 0)
				o.remove(inverse, null, role);
			roles.computeIfAbsent(role, k -> new TreeSet<>(BY_ID)).add(o);
			o.roles.computeIfAbsent(inverse, k -> new TreeSet<>(BY_ID)).add(this);
			return true;
		}
	}

	/** Like add, but first renames o, as "name(1)", "name(2)"..., while the role holds another object of its name. */
	boolean addUniqueName(String role, MIRObject o, String inverse, int flags) {
		synchronized (MIRObject.class) {
			String name = o.getName();
			for (int i = 1; named(role, o.getName()) != null && named(role, o.getName()) != o; i++)
				o.setName(name + "(" + i + ")");
			return add(role, o, inverse, flags);
		}
	}

	/** Unlinks o, or every object when o is null, from role. */
	boolean remove(String role, MIRObject o, String inverse) {
		synchronized (MIRObject.class) {
			boolean removed = false;
			for (MIRObject x : all(role))
				if (o == null || x == o) {
					roles.get(role).remove(x);
					x.roles.get(inverse).remove(this);
					removed = true;
				}
			return removed;
		}
	}

	@SuppressWarnings("unchecked")
	<T extends MIRObject> SortedSet<T> all(String role) {
		synchronized (MIRObject.class) {
			TreeSet<MIRObject> copy = new TreeSet<>(BY_ID);
			copy.addAll(roles.getOrDefault(role, copy));
			return (SortedSet<T>) copy;
		}
	}

	<T extends MIRObject> T one(String role) {
		SortedSet<T> s = all(role);
		return s.isEmpty() ? null : s.first();
	}

	/** The first object of role by creation with exactly this name, or null. */
	<T extends MIRObject> T named(String role, String name) {
		for (T o : this.<T>all(role))
			if (o.getName().equals(name))
				return o;
		return null;
	}

	boolean contains(String role, MIRObject o) {
		synchronized (MIRObject.class) {
			SortedSet<MIRObject> s = roles.get(role);
			return s != null && s.contains(o);
		}
	}

	int count(String role) {
		synchronized (MIRObject.class) {
			SortedSet<MIRObject> s = roles.get(role);
			return s == null ? 0 : s.size();
		}
	}

	/** The objects of role by "Position", then by creation. */
	<T extends MIRObject> List<T> byPosition(String role) {
		List<T> list = new ArrayList<>(this.<T>all(role));
		list.sort(Comparator.comparingInt(o -> ((Number) o.value("Position", 0)).intValue()));
		return list;
	}

	/** The contained objects, in creation order. */
	SortedSet<MIRObject> children() {
		TreeSet<MIRObject> children = new TreeSet<>(BY_ID);
		for (MIRObject o : linked())
			if (o.getParent() == this)
				children.add(o);
		return children;
	}

	List<MIRObject> linked() {
		synchronized (MIRObject.class) {
			List<MIRObject> list = new ArrayList<>();
			roles.values().forEach(list::addAll);
			return list;
		}
	}
}
