/*
 * Builds reflection-based type adapters that map an object's instance fields to and from the
 * members of a JSON object. create walks the requested class and each of its superclasses up to
 * Object. For each field that passes the field filter in either direction, it binds every JSON
 * name of the field to a b_2 that reads, writes or tests that field. The resulting name-to-binding
 * map is paired with an object constructor in an a_2 adapter. a_2.read creates an instance and
 * hands each member to its binding, while a_2.write walks the bindings in insertion order. The map
 * is filled once per create call and is only read afterwards.
 */
package com.google.gson.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Supplies, through get, the ObjectConstructor that a_2 uses to create each instance it reads
     * into.
     */
    private final com.google.gson.internal.ConstructorConstructor a;
    /**
     * Used only for fields that carry no SerializedName annotation.
     */
    private final com.google.gson.FieldNamingStrategy b;
    /**
     * Consulted for every field in each direction by the field filter below, which reads its flags
     * and strategy lists directly.
     */
    private final com.google.gson.b.d_2 c;
    private final d_2 d;

    public ReflectiveTypeAdapterFactory(com.google.gson.internal.ConstructorConstructor constructorFactory, com.google.gson.FieldNamingStrategy namingStrategy, com.google.gson.b.d_2 excluder, d_2 adapterAnnotationFactory) {
        this.a = constructorFactory;
        this.b = namingStrategy;
        this.c = excluder;
        this.d = adapterAnnotationFactory;
    }

    // Returns true when the field takes part in serialization (or deserialization when serialize is false).
    private boolean a(Field field, boolean serialize) {
        com.google.gson.b.d_2 excluder = this.c;
        // A true result from the excluder's check on the field's declared type drops the field
        // before any modifier or annotation is looked at.
        if (excluder.a(field.getType(), serialize)) {
            return false;
        }
        Class<?> type = field.getType();
        // Fields are dropped if their modifiers intersect excluder.c, if they fail the excluder's
        // annotation check while b is not -1.0, or if they are synthetic.
        if (((excluder.c & field.getModifiers()) != 0)
                || (excluder.b != -1.0 && !excluder.a(field.getAnnotation(com.google.gson.annotations.Since.class), field.getAnnotation(com.google.gson.annotations.Until.class)))
                || field.isSynthetic()) {
            return false;
        }
        if (excluder.e) {
            com.google.gson.annotations.Expose expose = field.getAnnotation(com.google.gson.annotations.Expose.class);
            // With excluder.e set, a field passes only if it carries the Expose annotation and that
            // annotation's flag for this direction is true.
            if (expose == null || (serialize ? !expose.serialize() : !expose.deserialize())) {
                return false;
            }
        }
        // Unless excluder.d is set, a declared type for which d_2.b is true drops the field; a
        // type for which d_2.a is true drops it whatever d holds.
        if (!excluder.d && com.google.gson.b.d_2.b(type)) {
            return false;
        }
        if (com.google.gson.b.d_2.a(type)) {
            return false;
        }
        // Each direction has its own strategy list, f for writing and g for reading, so one field
        // can be left out of only one direction.
        List<com.google.gson.ExclusionStrategy> list;
        if (serialize) {
            list = excluder.f;
        } else {
            list = excluder.g;
        }
        // FieldAttributes is built only when at least one strategy exists, and the first strategy
        // that asks to skip ends the loop with false.
        if (!list.isEmpty()) {
            com.google.gson.FieldAttributes fieldAttributes = new com.google.gson.FieldAttributes(field);
            Iterator<com.google.gson.ExclusionStrategy> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().shouldSkipField(fieldAttributes)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the JSON names for a field, primary name first. Example: value "id" with alternates
     * {"uid", "_id"} gives ["id", "uid", "_id"]. Without the annotation, the naming strategy's
     * single name is used.
     */
    private List<String> a(Field field) {
        com.google.gson.annotations.SerializedName serializedName = field.getAnnotation(com.google.gson.annotations.SerializedName.class);
        if (serializedName == null) {
            return Collections.singletonList(this.b.translateName(field));
        }
        String value = serializedName.value();
        String[] alternate = serializedName.alternate();
        if (alternate.length == 0) {
            return Collections.singletonList(value);
        }
        // Sized for the primary name plus every alternate, so the list never grows; for two
        // alternates the capacity is 3.
        List<String> arrayList = new ArrayList<>(alternate.length + 1);
        arrayList.add(value);
        for (String add : alternate) {
            arrayList.add(add);
        }
        return arrayList;
    }

    @Override
    public final <T> TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
        Class<? super T> rawType = typeToken.getRawType();
        // This holds for every reference type. Primitive raw types get null, leaving them to
        // another factory.
        if (Object.class.isAssignableFrom(rawType)) {
            // The bound-field map is built here, so the reflective scan of the class hierarchy
            // happens once per adapter rather than on every read or write.
            return new a_2<>(this.a.get(typeToken), a(gson, typeToken, rawType));
        }
        return null;
    }

    /**
     * Builds the name-to-binding map for cls and every superclass below Object. Keys are JSON
     * names, so a field with alternates appears under several keys, each with its own b_2 sharing
     * the same Field and adapter. Throws IllegalArgumentException when two bindings claim the same
     * name.
     */
    private Map<String, b_2> a(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<?> typeToken, Class<?> cls) {
        Map<String, b_2> linkedHashMap = new LinkedHashMap<>();
        // Interfaces have no instance fields to bind, so the map stays empty.
        if (cls.isInterface()) {
            return linkedHashMap;
        }
        // Holds the full requested type, used only in the duplicate-name message.
        Type type = typeToken.getType();
        com.google.gson.reflect.TypeToken currentType = typeToken;
        Class current = cls;
        // Subclass fields are bound before superclass fields, and the LinkedHashMap keeps that
        // order when writing.
        while (current != Object.class) {
            Field[] declaredFields = current.getDeclaredFields();
            int length = declaredFields.length;
            int fieldIndex = 0;
            while (fieldIndex < length) {
                Field field = declaredFields[fieldIndex];
                // Each field is tested once per direction, and a field that fails both tests is
                // not bound at all. serialize can be cleared below for alternate names, but
                // deserialize keeps its value.
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (serialize || deserialize) {
                    // The get and set calls in the binding below rely on this for non-public
                    // fields.
                    field.setAccessible(true);
                    // The field's generic type is resolved against the type being walked, so a
                    // field declared as T in Box<T> resolves to String when Box<String> was
                    // requested.
                    Type resolve = com.google.gson.internal.$Gson$Types.resolve(currentType.getType(), current, field.getGenericType());
                    List<String> fieldNames = a(field);
                    b_2 previous = null;
                    int size = fieldNames.size();
                    int nameIndex = 0;
                    while (nameIndex < size) {
                        String name = fieldNames.get(nameIndex);
                        // Only the first name is written on output. Alternate names are bound for
                        // reading only.
                        if (nameIndex != 0) {
                            serialize = false;
                        }
                        // Resolution, the primitive test and the adapter lookup depend only on the
                        // field and not on the name, so every name of one field gets an equivalent
                        // adapter.
                        com.google.gson.reflect.TypeToken fieldType = com.google.gson.reflect.TypeToken.get(resolve);
                        boolean isPrimitive = com.google.gson.internal.Primitives.isPrimitive(fieldType.getRawType());
                        com.google.gson.annotations.JsonAdapter jsonAdapter = field.getAnnotation(com.google.gson.annotations.JsonAdapter.class);
                        // An adapter built from the JsonAdapter annotation takes precedence;
                        // gson.getAdapter is the fallback when there is no annotation or when
                        // d_2.a returns null.
                        TypeAdapter adapter = jsonAdapter != null ? d_2.a(this.a, gson, fieldType, jsonAdapter) : null;
                        if (adapter == null) {
                            adapter = gson.getAdapter(fieldType);
                        }
                        final TypeAdapter typeAdapter = adapter;
                        b_2 earlier = previous;
                        // put returns the binding an earlier field or name already held under this
                        // key. The first such collision is kept in previous so the check after the
                        // loop can report it.
                        previous = linkedHashMap.put(name, new b_2(name, serialize, deserialize) {
                            @Override
                            void a(JsonReader reader, Object value) throws IOException, IllegalAccessException {
                                Object fieldValue = typeAdapter.read(reader);
                                // A JSON null for a primitive field leaves the field at its
                                // default rather than failing in set.
                                if (fieldValue != null || !isPrimitive) {
                                    field.set(value, fieldValue);
                                }
                            }

                            @Override
                            void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
                                typeAdapter.write(writer, field.get(value));
                            }

                            @Override
                            boolean a(Object value) throws IOException, IllegalAccessException {
                                // Resolves to the inherited serialize flag i, so alternate names
                                // and read-only fields are never written; a field that refers
                                // back to its own object (such as a Throwable's cause) is skipped.
                                return i && field.get(value) != value;
                            }
                        });
                        // Example: names ["id", "uid"] where "id" is already bound. The first put
                        // returns the old binding into previous. The second put returns null, but
                        // earlier still holds the old binding and is restored here, so the check
                        // after the loop still throws.
                        if (earlier != null) {
                            previous = earlier;
                        }
                        nameIndex++;
                    }
                    // A name already bound, by this class or by a subclass visited earlier, is
                    // rejected.
                    if (previous != null) {
                        // h of the replaced binding is the name that clashed.
                        throw new IllegalArgumentException(type + " declares multiple JSON fields named " + previous.h);
                    }
                }
                fieldIndex++;
            }
            // Resolve the superclass against the current type so inherited fields see the type
            // arguments bound here. The walk ends at Object.
            currentType = com.google.gson.reflect.TypeToken.get(com.google.gson.internal.$Gson$Types.resolve(currentType.getType(), current, current.getGenericSuperclass()));
            current = currentType.getRawType();
        }
        // Entries keep insertion order: the requested class first, then each superclass in turn,
        // and within a class the order getDeclaredFields returned.
        return linkedHashMap;
    }

    /**
     * Adapter that holds only a constructor and the bound-field map, both set once. Every read and
     * write goes through the map built by the enclosing factory.
     */
    public static final class a_2<T> extends TypeAdapter<T> {
        private final com.google.gson.internal.ObjectConstructor<T> a;
        private final Map<String, b_2> b;

        a_2(com.google.gson.internal.ObjectConstructor<T> constructor, Map<String, b_2> boundFields) {
            this.a = constructor;
            this.b = boundFields;
        }

        @Override
        public final T read(JsonReader jsonReader) throws IOException {
            // A JSON null yields null without constructing an instance.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            // The instance is created before beginObject is called. A token that is not an object
            // makes beginObject throw IllegalStateException, which reaches the caller as
            // JsonSyntaxException.
            T instance = this.a.construct();
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    b_2 boundField = this.b.get(name);
                    // Unknown names and fields excluded from reading are skipped along with their
                    // values.
                    if (boundField != null && boundField.j) {
                        // A name that appears twice in the input is applied twice, so the field
                        // keeps the last value read.
                        boundField.a(jsonReader, instance);
                        continue;
                    }
                    jsonReader.skipValue();
                }
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                // Every bound field was made accessible, so this is not expected.
                throw new AssertionError(e);
            }
            // endObject sits outside the try, so an IllegalStateException thrown by it is not
            // turned into JsonSyntaxException.
            jsonReader.endObject();
            return instance;
        }

        @Override
        public final void write(JsonWriter jsonWriter, T t) throws IOException {
            // A null object is written as a JSON null literal and no member is visited.
            if (t == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            try {
                // Bindings are visited in map order. An alternate name's binding fails a(t)
                // because its i is false, so each field is written at most once, under its primary
                // name.
                for (b_2 boundField : this.b.values()) {
                    if (boundField.a(t)) {
                        jsonWriter.name(boundField.h);
                        boundField.a(jsonWriter, t);
                    }
                }
            } catch (IllegalAccessException e) {
                // As in read, every bound field was made accessible when the map was built.
                throw new AssertionError(e);
            }
            jsonWriter.endObject();
        }
    }

    /**
     * Binding of one JSON name to one field. h is the name, i says whether the field is written
     * and j whether it is read. Subclasses supply the code that reads into an object, writes from
     * it and decides per object whether to write.
     */
    abstract static class b_2 {
        final String h;
        final boolean i;
        final boolean j;

        protected b_2(String name, boolean serialized, boolean deserialized) {
            this.h = name;
            this.i = serialized;
            this.j = deserialized;
        }

        abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;

        abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

        abstract boolean a(Object value) throws IOException, IllegalAccessException;
    }
}
