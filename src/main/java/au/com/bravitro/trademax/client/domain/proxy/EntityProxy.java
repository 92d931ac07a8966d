/*
 * Backs the client-server entity interfaces with a dynamic proxy. Its handler, Values, keeps each
 * field twice: in a serializable map from field name to plain value, and in a transient map of
 * JavaFX properties built lazily from that map. Calls are dispatched by method name to one
 * property per field, so xxxProperty(), getXxx() or isXxx(), and setXxx() all share it. Before
 * serialization the property values are copied back into the map, and after deserialization the
 * properties are rebuilt from the map on first access.
 */
package au.com.bravitro.trademax.client.domain.proxy;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;

/**
 * An entity that travels between client and server. createProxy makes one whose xxxProperty()
 * methods return a JavaFX property made on first use, whose getXxx()/isXxx() read it and whose
 * setXxx(value) sets it; its values are serialized with it.
 */
public interface EntityProxy extends Serializable {

    /**
     * Each proxy gets its own Values handler, so no two entities share state. The cast is
     * unchecked, but the proxy implements exactly the given type.
     */
    @SuppressWarnings("unchecked")
    static <T> T createProxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Values());
    }

    /**
     * Serializable because a dynamic proxy is serialized together with its InvocationHandler.
     */
    final class Values implements InvocationHandler, Serializable {

        private Map<String, Object> values = new HashMap<>();
        /**
         * Transient because JavaFX properties are not Serializable. It is null after
         * deserialization until property() rebuilds it.
         */
        private transient Map<String, Property<Object>> properties;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // Default methods in the entity interface run their own body, which may call back into
            // the proxy.
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            } else if (name.equals("equals")) {
                // Equality and hash are by identity, so two proxies holding equal values are still
                // different entities.
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (name.equals("toString")) {
                // Prints, for example, "OrderLegProxy{ratio=1, ...}". values() first copies the
                // current property values into the map.
                return proxy.getClass().getInterfaces()[0].getSimpleName() + values();
            } else if (name.endsWith("Property")) {
                // For example, "fastCodeProperty" becomes the field "fastCode".
                return property(name.substring(0, name.length() - "Property".length()), method);
            } else if (name.startsWith("set") && args != null && args.length == 1) {
                property(field(name, 3), method).setValue(args[0]);
                return null;
            }
            // Any other call is read as a getter: "isActive" drops two letters and "getRatio"
            // drops three.
            Object value = property(field(name, name.startsWith("is") ? 2 : 3), method).getValue();
            // Returning null from a method declared as primitive boolean would fail on unboxing,
            // so an unset value reads as false.
            return value == null && method.getReturnType() == boolean.class ? Boolean.FALSE : value;
        }

        /**
         * Lower-cases the first letter after the prefix, so field("setFastCode", 3) gives
         * "fastCode".
         */
        private static String field(String name, int prefix) {
            return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
        }

        /**
         * The property type that the entity's xxxProperty() declares, also for a field reached by
         * its getter or setter, so that both ways reach the same kind of property.
         */
        private static Class<?> propertyType(Method method, String field) {
            try {
                // A getter or setter called first looks up the field's xxxProperty() method. It
                // then creates the property class that method declares; otherwise a later property
                // call could get an object of the wrong type, and the proxy would throw
                // ClassCastException.
                return method.getName().endsWith("Property") ? method.getReturnType()
                        : method.getDeclaringClass().getMethod(field + "Property").getReturnType();
            } catch (NoSuchMethodException e) {
                // A field with no xxxProperty() method falls back to an object property, or to a
                // list property if its stored value is a List.
                return Property.class;
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private synchronized Property<Object> property(String field, Method method) {
            // Created here on first use because the transient map is also null after
            // deserialization.
            if (properties == null) {
                properties = new HashMap<>();
            }
            Property<Object> property = properties.get(field);
            if (property == null) {
                Class<?> type = propertyType(method, field);
                Object value = values.get(field);
                // The stored list is copied into a fresh observable list, so edits through the
                // property reach the map only when values() copies them back. A missing list
                // starts empty.
                if (ListProperty.class.isAssignableFrom(type) || value instanceof List) {
                    property = (Property) new SimpleListProperty<>(FXCollections.observableArrayList(
                            value == null ? List.of() : (List<Object>) value));
                } else if (BooleanProperty.class.isAssignableFrom(type)) {
                    // An unset or null boolean starts as false.
                    property = (Property) new SimpleBooleanProperty(Boolean.TRUE.equals(value));
                } else if (StringProperty.class.isAssignableFrom(type)) {
                    property = (Property) new SimpleStringProperty((String) value);
                } else {
                    // Everything else, ObjectProperty<Boolean> included, gets an object property
                    // holding the stored value, which is null when unset.
                    property = new SimpleObjectProperty<>(value);
                }
                properties.put(field, property);
            }
            return property;
        }

        private synchronized Map<String, Object> values() {
            // Only fields touched since construction or deserialization have properties; untouched
            // fields keep their stored value.
            if (properties != null) {
                properties.forEach((field, property) -> {
                    Object value = property.getValue();
                    // Lists are copied into an ArrayList, so the map holds no JavaFX list and
                    // later edits to the property do not change it.
                    values.put(field, value instanceof List ? new ArrayList<>((List<?>) value) : value);
                });
            }
            return values;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            // Syncs the map before the default write, which skips the transient properties.
            values();
            out.defaultWriteObject();
        }
    }
}
