// Stand-in for the trading server (which cannot be had): reads and writes entity proxy properties by name.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import java.lang.reflect.*;
import java.util.*;

import javafx.beans.property.ListProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

final class Props {

    /** A name given for an enum property is turned into the constant. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T create(Class<T> type, Object... namesAndValues) {
        T proxy = EntityProxy.createProxy(type);
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                Method method = type.getMethod(namesAndValues[i] + "Property");
                Class target = (Class) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                Object value = namesAndValues[i + 1];
                if (method.invoke(proxy) instanceof ListProperty list) {
                    list.setAll(((Collection<?>) value).stream().map(v -> convert(v, target)).toList());
                } else {
                    ((Property) method.invoke(proxy)).setValue(convert(value, target));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return proxy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class target) {
        return target.isEnum() && value instanceof String name ? Enum.valueOf(target, name) : value;
    }

    static Object get(Object proxy, String name) {
        try {
            Object value = proxy == null ? null : ((ObservableValue<?>) proxy.getClass().getMethod(name + "Property").invoke(proxy)).getValue();
            return value instanceof List<?> list ? new ArrayList<>(list) : value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String string(Object proxy, String name) {
        Object value = get(proxy, name);
        return value == null ? null : value.toString();
    }
}
