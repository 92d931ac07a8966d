// Stand-in for the trading server (which cannot be had): reads and writes the JavaFX properties of the
// client's entity proxies by name, converting values to the type each property declares.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;

/**
 * The server fills proxies by property name so that it keeps working while the proxy interfaces
 * grow: a property the interface does not declare is skipped (and named once on stderr).
 */
final class Props {

    private static final Set<String> reported = new HashSet<>();

    private Props() {
    }

    static <T> T create(Class<T> type, Object... namesAndValues) {
        T proxy = EntityProxy.createProxy(type);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            set(proxy, (String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return proxy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void set(Object proxy, String name, Object value) {
        Method method = find(proxy, name);
        if (method == null) {
            return;
        }
        Object property = invoke(proxy, method);
        Type valueType = valueType(method);
        if (property instanceof ListProperty) {
            List<Object> values = new ArrayList<>();
            if (value != null) {
                for (Object element : (Collection<?>) value) {
                    values.add(convert(element, valueType));
                }
            }
            ((ListProperty) property).setAll(values);
        } else {
            ((WritableValue) property).setValue(convert(value, valueType));
        }
    }

    static Object get(Object proxy, String name) {
        if (proxy == null) {
            return null;
        }
        Method method = find(proxy, name);
        if (method == null) {
            return null;
        }
        Object property = invoke(proxy, method);
        if (property instanceof ListProperty) {
            return new ArrayList<>((ListProperty<?>) property);
        }
        return ((ObservableValue<?>) property).getValue();
    }

    static String string(Object proxy, String name) {
        Object value = get(proxy, name);
        return value == null ? null : value.toString();
    }

    private static Method find(Object proxy, String name) {
        for (Class<?> type : proxy.getClass().getInterfaces()) {
            try {
                return type.getMethod(name + "Property");
            } catch (NoSuchMethodException e) {
                // try the next interface
            }
        }
        String key = proxy.getClass().getInterfaces()[0].getSimpleName() + "." + name;
        if (reported.add(key)) {
            System.err.println("stub-server: " + key + "Property() is not declared; value skipped");
        }
        return null;
    }

    private static Object invoke(Object proxy, Method method) {
        try {
            return method.invoke(proxy);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** The declared value type: X of ObjectProperty&lt;X&gt; / ListProperty&lt;X&gt;, Boolean or String. */
    private static Type valueType(Method method) {
        Class<?> raw = method.getReturnType();
        if (ReadOnlyBooleanProperty.class.isAssignableFrom(raw)) {
            return Boolean.class;
        }
        if (ReadOnlyStringProperty.class.isAssignableFrom(raw)) {
            return String.class;
        }
        Type generic = method.getGenericReturnType();
        if (generic instanceof ParameterizedType) {
            return ((ParameterizedType) generic).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        if (value == null || !(type instanceof Class)) {
            return value;
        }
        Class<?> target = (Class<?>) type;
        if (target.isInstance(value)) {
            return value;
        }
        if (target.isEnum()) {
            String name = value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
            return Enum.valueOf((Class) target, name);
        }
        if (target == String.class) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (target == Boolean.class) {
            return Boolean.valueOf(value.toString());
        }
        if (value instanceof Number || value instanceof String) {
            BigDecimal number = new BigDecimal(value.toString());
            if (target == Integer.class) {
                return number.intValue();
            }
            if (target == Long.class) {
                return number.longValue();
            }
            if (target == BigDecimal.class) {
                return number;
            }
            if (target == Double.class) {
                return number.doubleValue();
            }
        }
        if (target == Date.class && value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return value;
    }
}
