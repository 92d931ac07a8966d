/*
 * Guice bindings for the client. The event bus, the worker pool and the validator factory are
 * bound as single instances, so every injection point shares them. Each service context interface
 * is bound to a provider that asks ContextClient for a proxy at injection time, over the singleton
 * ClientSession. The order pad factories are generated by assisted inject.
 */
package au.com.bravitro.trademax.client;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.context.ContextClient;
import au.com.bravitro.trademax.client.service.AdviserTradingContext;
import au.com.bravitro.trademax.client.service.AlertManagementContext;
import au.com.bravitro.trademax.client.service.AuthoriserTradingContext;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.service.MarketDirectTradingContext;
import au.com.bravitro.trademax.client.service.OperatorTradingContext;
import au.com.bravitro.trademax.client.service.OrderAllocationsContext;
import au.com.bravitro.trademax.client.service.OrderFillContext;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadHelperFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadPresenterFactory;

import com.dionglobal.trademax.common.threads.CustomThreadFactory;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.validation.Validation;
import javax.validation.ValidatorFactory;

/**
 * Binds what the screens inject: the event bus, the worker threads, every service context through
 * the one invocation client, the order pad factories and bean validation.
 */
public class ClientModule extends AbstractModule {

    /**
     * Each interface here gets a ContextClient proxy; an interface left out of this list has no
     * binding, and Guice cannot construct an interface on its own.
     */
    private static final List<Class<?>> CONTEXTS = List.of(AdviserTradingContext.class, AlertManagementContext.class,
            AuthoriserTradingContext.class, BackOfficeAccountContext.class, ClientContext.class,
            MarketDirectTradingContext.class, OperatorTradingContext.class, OrderAllocationsContext.class,
            OrderFillContext.class, OrderPadContext.class);

    @Override
    protected void configure() {
        bind(EventBus.class).toInstance(new EventBus());
        // A cached pool starts new threads on demand and reuses idle ones, so the number of worker
        // tasks running at once has no fixed cap.
        bind(ExecutorService.class).toInstance(Executors.newCachedThreadPool(new CustomThreadFactory("worker", true)));
        bind(ValidatorFactory.class).toInstance(Validation.buildDefaultValidatorFactory());
        // Every context goes through the same generic helper, so adding a context needs only a new
        // entry in CONTEXTS.
        for (Class<?> context : CONTEXTS) {
            bindContext(context);
        }
        // Guice writes the implementation of each factory interface, filling in from the injector
        // the constructor arguments that the factory methods do not pass.
        install(new FactoryModuleBuilder().build(OrderPadHelperFactory.class));
        install(new FactoryModuleBuilder().build(OrderPadPresenterFactory.class));
    }

    private <C> void bindContext(Class<C> context) {
        // The provider is taken while configure runs, but get() is only called inside the lambda,
        // at injection time; Guice rejects get() on it before the injector exists.
        Provider<ClientSession> clientSession = getProvider(ClientSession.class);
        // The binding is unscoped, so each injection point receives its own proxy, while all
        // proxies share the one ClientSession.
        bind(context).toProvider(() -> ContextClient.create(context, clientSession.get()));
    }
}
