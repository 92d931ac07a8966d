package au.com.bravitro.trademax.client.context;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.Serialization;

import com.dionglobal.trademax.client.protocol.TCInvocation;
import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.shared.InvocationFailure;

import java.lang.reflect.Proxy;

/**
 * The one client of every service context: a call becomes a Request whose fire sends the context's
 * name, the method's name and the serialized arguments, and hands the serialized result (or the
 * server's failure) to the receiver.
 */
public final class ContextClient {

    private ContextClient() {
    }

    public static <C> C create(Class<C> context, ClientSession clientSession) {
        return context.cast(Proxy.newProxyInstance(context.getClassLoader(), new Class<?>[]{context},
                (proxy, method, args) -> (Request<Object>) receiver -> {
                    TCMessage.Builder message = clientSession.prepareMessage(TCMessage.MessageType.INVOCATION_REQUEST);
                    message.setInvocation(TCInvocation.newBuilder().setService(context.getSimpleName())
                            .setMethod(method.getName())
                            .setPayload(Serialization.toBytes(args == null ? new Object[0] : args)));
                    clientSession.sendRequest(message.build(), response -> {
                        if (response.getResponseStatus() == TCMessage.ResponseStatus.SUCCESS) {
                            receiver.onSuccess(Serialization.fromBytes(response.getInvocation().getPayload()));
                        } else {
                            receiver.onFailure(new InvocationFailure(response.getFailureReason()));
                        }
                    });
                }));
    }
}
