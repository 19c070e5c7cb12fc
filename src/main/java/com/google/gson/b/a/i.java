package com.google.gson.b.a;

import com.google.gson.p;
import com.google.gson.r;
import com.google.gson.s;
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

public final class i implements s {
    private final com.google.gson.b.c_2 a;
    private final com.google.gson.d_2 b;
    private final com.google.gson.b.d_2 c;
    private final d_2 d;

    public i(com.google.gson.b.c_2 constructorFactory, com.google.gson.d_2 namingStrategy, com.google.gson.b.d_2 excluder, d_2 adapterAnnotationFactory) {
        this.a = constructorFactory;
        this.b = namingStrategy;
        this.c = excluder;
        this.d = adapterAnnotationFactory;
    }

    // Returns true when the field takes part in serialization (or deserialization when serialize is false).
    private boolean a(Field field, boolean serialize) {
        com.google.gson.b.d_2 excluder = this.c;
        if (excluder.a(field.getType(), serialize)) {
            return false;
        }
        Class<?> type = field.getType();
        // Fields are dropped if their modifiers intersect excluder.c, if they fail the excluder's
        // annotation check while b is not -1.0, or if they are synthetic.
        if (((excluder.c & field.getModifiers()) != 0)
                || (excluder.b != -1.0 && !excluder.a(field.getAnnotation(com.google.gson.a.d_2.class), field.getAnnotation(com.google.gson.a.e_2.class)))
                || field.isSynthetic()) {
            return false;
        }
        if (excluder.e) {
            com.google.gson.a.a_2 expose = field.getAnnotation(com.google.gson.a.a_2.class);
            // With excluder.e set, a field passes only if it carries the a_2 annotation and that
            // annotation's flag for this direction is true.
            if (expose == null || (serialize ? !expose.a() : !expose.b())) {
                return false;
            }
        }
        if (!excluder.d && com.google.gson.b.d_2.b(type)) {
            return false;
        }
        if (com.google.gson.b.d_2.a(type)) {
            return false;
        }
        List<com.google.gson.a_2> list;
        if (serialize) {
            list = excluder.f;
        } else {
            list = excluder.g;
        }
        if (!list.isEmpty()) {
            new com.google.gson.b_2(field);
            Iterator<com.google.gson.a_2> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().a()) {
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
        com.google.gson.a.c_2 serializedName = field.getAnnotation(com.google.gson.a.c_2.class);
        if (serializedName == null) {
            return Collections.singletonList(this.b.a(field));
        }
        String value = serializedName.a();
        String[] alternate = serializedName.b();
        if (alternate.length == 0) {
            return Collections.singletonList(value);
        }
        List<String> arrayList = new ArrayList<>(alternate.length + 1);
        arrayList.add(value);
        for (String add : alternate) {
            arrayList.add(add);
        }
        return arrayList;
    }

    @Override
    public final <T> r<T> a(com.google.gson.e_2 gson, com.google.gson.c.a_2<T> typeToken) {
        Class<? super T> rawType = typeToken.a;
        // This holds for every reference type. Primitive raw types get null, leaving them to
        // another factory.
        if (Object.class.isAssignableFrom(rawType)) {
            return new a_2<>(this.a.a(typeToken), a(gson, typeToken, rawType));
        }
        return null;
    }

    private Map<String, b_2> a(com.google.gson.e_2 gson, com.google.gson.c.a_2<?> typeToken, Class<?> cls) {
        Map<String, b_2> linkedHashMap = new LinkedHashMap<>();
        // Interfaces have no instance fields to bind, so the map stays empty.
        if (cls.isInterface()) {
            return linkedHashMap;
        }
        Type type = typeToken.b;
        com.google.gson.c.a_2 currentType = typeToken;
        Class current = cls;
        // Subclass fields are bound before superclass fields, and the LinkedHashMap keeps that
        // order when writing.
        while (current != Object.class) {
            Field[] declaredFields = current.getDeclaredFields();
            int length = declaredFields.length;
            int fieldIndex = 0;
            while (fieldIndex < length) {
                Field field = declaredFields[fieldIndex];
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (serialize || deserialize) {
                    // The get and set calls in the binding below rely on this for non-public
                    // fields.
                    field.setAccessible(true);
                    Type resolve = com.google.gson.b.b_2.a(currentType.b, current, field.getGenericType());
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
                        com.google.gson.c.a_2 fieldType = com.google.gson.c.a_2.a(resolve);
                        boolean isPrimitive = com.google.gson.b.i.a((Type) fieldType.a);
                        com.google.gson.a.b_2 jsonAdapter = field.getAnnotation(com.google.gson.a.b_2.class);
                        r adapter = jsonAdapter != null ? d_2.a(this.a, gson, fieldType, jsonAdapter) : null;
                        boolean jsonAdapterPresent = adapter != null;
                        if (adapter == null) {
                            adapter = gson.a(fieldType);
                        }
                        final r typeAdapter = adapter;
                        b_2 earlier = previous;
                        // put returns the binding an earlier field or name already held under this
                        // key. The first such collision is kept in previous so the check after the
                        // loop can report it.
                        previous = linkedHashMap.put(name, new b_2(name, serialize, deserialize) {
                            @Override
                            void a(JsonReader reader, Object value) throws IOException, IllegalAccessException {
                                Object fieldValue = typeAdapter.a(reader);
                                // A JSON null for a primitive field leaves the field at its
                                // default rather than failing in set.
                                if (fieldValue != null || !isPrimitive) {
                                    field.set(value, fieldValue);
                                }
                            }

                            @Override
                            void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
                                typeAdapter.a(writer, field.get(value));
                            }

                            @Override
                            boolean a(Object value) throws IOException, IllegalAccessException {
                                // Resolves to the inherited serialize flag i, so alternate names
                                // and read-only fields are never written; a field that refers
                                // back to its own object (such as a Throwable's cause) is skipped.
                                return i && field.get(value) != value;
                            }
                        });
                        if (earlier != null) {
                            previous = earlier;
                        }
                        nameIndex++;
                    }
                    b_2 duplicate = previous;
                    // A name already bound, by this class or by a subclass visited earlier, is
                    // rejected.
                    if (duplicate != null) {
                        throw new IllegalArgumentException(type + " declares multiple JSON fields named " + duplicate.h);
                    }
                }
                fieldIndex++;
            }
            // Resolve the superclass against the current type so inherited fields see the type
            // arguments bound here. The walk ends at Object.
            currentType = com.google.gson.c.a_2.a(com.google.gson.b.b_2.a(currentType.b, current, current.getGenericSuperclass()));
            current = currentType.a;
        }
        return linkedHashMap;
    }

    public static final class a_2<T> extends r<T> {
        private final com.google.gson.b.h<T> a;
        private final Map<String, b_2> b;

        a_2(com.google.gson.b.h<T> constructor, Map<String, b_2> boundFields) {
            this.a = constructor;
            this.b = boundFields;
        }

        @Override
        public final T a(JsonReader jsonReader) throws IOException {
            // A JSON null yields null without constructing an instance.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            T instance = this.a.a();
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    b_2 boundField = this.b.get(name);
                    // Unknown names and fields excluded from reading are skipped along with their
                    // values.
                    if (boundField != null && boundField.j) {
                        boundField.a(jsonReader, instance);
                        continue;
                    }
                    jsonReader.skipValue();
                }
            } catch (IllegalStateException e) {
                throw new p(e);
            } catch (IllegalAccessException e) {
                // Every bound field was made accessible, so this is not expected.
                throw new AssertionError(e);
            }
            jsonReader.endObject();
            return instance;
        }

        @Override
        public final void a(JsonWriter jsonWriter, T t) throws IOException {
            if (t == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            try {
                for (b_2 boundField : this.b.values()) {
                    if (boundField.a(t)) {
                        jsonWriter.name(boundField.h);
                        boundField.a(jsonWriter, t);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            jsonWriter.endObject();
        }
    }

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
