package au.com.bravitro.trademax.client.marketdata.subscriptions;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.MessageHandler;
import au.com.bravitro.trademax.client.connect.RequestResponseHandler;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.events.ExchangeMarketConnectionChangedEvent;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentCode;
import au.com.bravitro.trademax.client.marketdata.data.PriceData;
import au.com.bravitro.trademax.client.support.RunLater;
import au.com.bravitro.trademax.client.support.subscription.DelayedUnsubscribeManager;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionManagerImpl;
import au.com.bravitro.trademax.client.support.subscription.UnsubscribeDelay;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.client.protocol.TCPriceSubscribeRequest;
import com.dionglobal.trademax.client.protocol.TCPriceUnsubscribeRequest;
import com.dionglobal.trademax.mdp.protocol.MDPInstrumentCode;
import com.dionglobal.trademax.mdp.protocol.MDPPriceData;
import com.google.common.base.Stopwatch;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.softee.management.annotation.MBean;

/**
 * 
 * Maintains subscriptions for price data and provides transparent registration/unregistration for {@link PriceData}
 * instances being used.
 * 
 * Consumers of these need to understand that if there is an existing reference to a PriceData which is subscribed to
 * these updates then that price data is getting updated.
 * 
 * If an existing instance is not present one will be created and then the subscription requested. When the response to subscription is returned
 * from the server the price data is updated with actual values.
 * 
 * It is expected that not all instruments would be subscribed to.
 * 
 */
@Singleton
@MBean
public class PriceDataSubscriptionManager extends SubscriptionManagerImpl<InstrumentCode, PriceData>
{

  private final Logger logger = Logger.getLogger(getClass().getName());

  private final ClientSession clientSession;

  /**
   * Pending codes gathered between flushes. They are sets, so a code queued twice before a flush
   * is sent only once.
   */
  private final Set<InstrumentCode> batchSubscribe = new HashSet<>();
  private final Set<InstrumentCode> batchUnsubscribe = new HashSet<>();

  /**
   * Sends one PRICE_SUBSCRIBE_REQUEST for every code queued since the last run. A run that finds
   * the set empty sends nothing, so the extra runLater calls made for the same batch are harmless.
   */
  private Runnable batchSubscribeRunner = new Runnable()
  {

    @Override
    public void run()
    {
      if (batchSubscribe.size() > 0)
      {
        // Copy, then clear, so codes queued while this request is in flight start a new batch. The
        // response handler works only on its own snapshot.
        final Set<InstrumentCode> work = new HashSet<>();
        work.addAll(batchSubscribe);
        batchSubscribe.clear();

        TCMessage.Builder request = clientSession.prepareMessage(TCMessage.MessageType.PRICE_SUBSCRIBE_REQUEST);
        TCPriceSubscribeRequest.Builder subscribeBuilder = request.getPriceSubscribeRequestBuilder();
        for (InstrumentCode instrumentCode : work)
        {
          MDPInstrumentCode.Builder codeBuilder = subscribeBuilder.addInstrumentCodeBuilder();
          codeBuilder.getInstrumentIdBuilder().setId(instrumentCode.getInstrumentId().getId());
          codeBuilder.setExchangeMarket(ExchangeMarket.toPush(instrumentCode.getExchangeMarket()));
          codeBuilder.setCurrencyCode(instrumentCode.getCurrencyCode());
        }

        // Measures from send to response. The result is logged only when FINE logging is enabled.
        final Stopwatch stopwatch = Stopwatch.createStarted();
        // NOTE: we do not record failed subscription attempts but there is no way to mark them as permanently failed
        // and not continually re-request.
        clientSession.sendRequest(request.build(), new RequestResponseHandler()
        {

          @Override
          public void handleResponse(TCMessage message)
          {
            long timingMs = stopwatch.stop().elapsed(TimeUnit.MILLISECONDS);
            if (logger.isLoggable(Level.FINE))
            {
              logger.info("Subscribe of " + work.size() + " priceDatas took [" + timingMs + "] ms");
            }

            for (MDPPriceData pushPrice : message.getPriceSubscribeResponse().getPriceDataList())
            {
              // Each returned price gets a new PriceData, which is registered under its code.
              // Removing the code from work leaves only the codes the server sent nothing for.
              InstrumentCode instrumentCode = InstrumentCode.fromPush(pushPrice.getInstrumentCode());
              PriceData priceData = new PriceData(instrumentCode, false); // price data not final, prototype scope
              priceData.updateFromPush(pushPrice);

              subscribed(instrumentCode, priceData);
              // mark it as having been received
              work.remove(instrumentCode);
            }

            // Codes with no returned price still get a PriceData registered, so every requested
            // code ends up subscribed. Only updates pushed later can fill these in.
            if (!work.isEmpty())
            {
              logger.warning("Did not receive ALL priceData requested:");
              for (InstrumentCode instrumentCode : work)
              {
                logger.warning("No priceData received for instrumentCode=" + instrumentCode);
                PriceData doaPrice = new PriceData(instrumentCode, false); // price data not final, prototype scope
                subscribed(instrumentCode, doaPrice);
              }
            }
          }
        });
      }
    }
  };

  /**
   * Mirrors batchSubscribeRunner for PRICE_UNSUBSCRIBE_REQUEST. Codes are passed to unsubscribed
   * only after the server replies.
   */
  private Runnable batchUnsubscribeRunner = new Runnable()
  {

    @Override
    public void run()
    {
      if (batchUnsubscribe.size() > 0)
      {
        final Set<InstrumentCode> work = new HashSet<>();
        work.addAll(batchUnsubscribe);
        batchUnsubscribe.clear();

        TCMessage.Builder request = clientSession.prepareMessage(TCMessage.MessageType.PRICE_UNSUBSCRIBE_REQUEST);
        TCPriceUnsubscribeRequest.Builder unsubscribeBuilder = request.getPriceUnsubscribeRequestBuilder();

        for (InstrumentCode instrumentCode : work)
        {
          MDPInstrumentCode.Builder codeBuilder = unsubscribeBuilder.addInstrumentCodeBuilder();
          codeBuilder.getInstrumentIdBuilder().setId(instrumentCode.getInstrumentId().getId());
          codeBuilder.setExchangeMarket(ExchangeMarket.toPush(instrumentCode.getExchangeMarket()));
          codeBuilder.setCurrencyCode(instrumentCode.getCurrencyCode());
        }

        clientSession.sendRequest(request.build(), new RequestResponseHandler()
        {

          @Override
          public void handleResponse(TCMessage message)
          {
            // the response content is not checked; every requested code is treated as unsubscribed.
            for (InstrumentCode instrumentCode : work)
            {
              unsubscribed(instrumentCode);
            }
          }
        });
      }
    }

  };

  /**
   * The push handler and event-bus listener are registered here, so updates can arrive as soon as
   * the singleton exists.
   */
  @Inject
  public PriceDataSubscriptionManager(ClientSession clientSession, EventBus eventBus,
      DelayedUnsubscribeManager delayedUnsubscribeManager)
  {
    super(delayedUnsubscribeManager);
    this.clientSession = clientSession;

    // Each pushed price in the message is applied on its own. Codes with no registered PriceData
    // are logged and dropped in updatePriceData.
    clientSession.subscribe(TCMessage.MessageType.PRICE_SUBSCRIPTION_UPDATE, new MessageHandler()
    {

      @Override
      public void onMessage(TCMessage message)
      {
        List<MDPPriceData> updates = message.getPriceSubscriptionUpdate().getPriceDataList();
        for (MDPPriceData update : updates)
        {
          updatePriceData(update);
        }
      }
    });

    eventBus.register(this);

  }

  /**
   * Every instrument uses the same thirty-second delay, whatever the key.
   */
  @Override
  protected UnsubscribeDelay getUnsubscribeDelay(InstrumentCode key)
  {
    return UnsubscribeDelay.THIRTY_SECONDS;
  }

  /**
   * Updates the existing instance in place, so holders of that PriceData see the new values. No
   * entry is ever created here for an unknown code.
   */
  private void updatePriceData(MDPPriceData update)
  {
    InstrumentCode instrumentCode = InstrumentCode.fromPush(update.getInstrumentCode());
    PriceData data = getData(instrumentCode);
    if(data != null) data.updateFromPush(update);
    else
      logger.info(String.format("Instrument Code Null %s", instrumentCode));
  }

  /**
   * Resets all subscribed price data; downstream may filter (e.g. by ExchangeMarket).
   */
  public void resetVolumesAndPrices()
  {
    // Resets every registered entry regardless of market. Subscriptions stay in place.
    for (Map.Entry<InstrumentCode, PriceData> entry : dataIterator())
    {
      entry.getValue().reset();
    }
  }

  /**
   * Acts only when CXA reports a lost connection. Only CXA entries are reset, and they stay
   * subscribed.
   */
  @Subscribe
  public void onExchangeMarketDisconnected(ExchangeMarketConnectionChangedEvent e)
  {
    if (e.getExchangeMarket() == ExchangeMarket.CXA && !e.isConnectionStatus())
    {
      logger.info("ChiX disconnected - cleaning chix instrument prices");
      for (Map.Entry<InstrumentCode, PriceData> entry : dataIterator())
      {
        if (entry.getKey().getExchangeMarket() == ExchangeMarket.CXA)
        {
          entry.getValue().reset();
        }
      }
    }
  }

  /**
   * Every call schedules the runner again. A later run finds the set already drained and returns
   * without sending.
   */
  @Override
  public void doSubscribeAsync(InstrumentCode key)
  {
    batchSubscribe.add(key);
    // let the main thread flush all our updates at once.
    RunLater.runLater(batchSubscribeRunner);
  }

  @Override
  public void doUnsubscribeAsync(InstrumentCode key)
  {
    batchUnsubscribe.add(key);
    // let the main thread flush all our updates at once.
    RunLater.runLater(batchUnsubscribeRunner);
  }

}
