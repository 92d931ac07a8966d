// Stand-in for the trading server (which cannot be had): its in-memory state, loaded from stub-server-seed.txt.
package au.com.bravitro.trademax.stub.server;

import static com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils.encodeBigDecimal;

import au.com.bravitro.trademax.client.domain.trading.*;

import com.dionglobal.trademax.mdp.protocol.*;

import java.io.*;
import java.lang.reflect.*;
import java.math.BigDecimal;
import java.time.*;
import java.util.*;

public class StubState {

    public static class User {
        public String username, name, password, adviserCode, mfaSecret, pendingMfaSecret;
        public Set<String> permissions = new LinkedHashSet<>();
        public Set<ExchangeMarket> deniedMarkets = new LinkedHashSet<>();
    }

    public static class Account {
        public String number, name, adviserCode, source;
    }

    public static class Instrument {
        public int id;
        public String code, description, optionType;
        public Exchange listingExchange;
        /** The first currency given for each market, and all of them as "MARKET:CURRENCY". */
        public Map<ExchangeMarket, String> currencies = new LinkedHashMap<>();
        public List<String> currencyCodes;
        public BigDecimal premiumMultiplier;
    }

    public static class Order {
        public long id;
        public String username, currency, side, marketOrderNumber, placer, takenBy, completionType, destination;
        public String orderType = "LIMIT", validity = "GOOD_FOR_DAY", style = "STANDARD";
        public Account account;
        public Instrument instrument;
        public ExchangeMarket market, venue;
        public BigDecimal units, filledUnits = BigDecimal.ZERO, price;
        public Date expiry, placed;
        public List<?> legs, brokerage;

        public boolean isOpen() {
            return completionType == null;
        }

        public String status() {
            return isOpen() ? filledUnits.signum() > 0 ? "PARTIALLY_FILLED" : "OPEN" : completionType.substring(11);
        }
    }

    public static class Fill {
        public String id, counterParty;
        public Order order;
        public BigDecimal units, price;
        public Date time;
    }

    public static class FastCode {
        public String code, username, intermediaryId, defaultPlacer;
        public Account account;
        public List<String> placers = new ArrayList<>();
    }

    public static class Defaults {
        public String accountNumber, brokerageType, brokerageCode, scaleType, gstType, stampDutyType, brokerageClass,
                validity, style, adminFeeCode;
        public BigDecimal brokerageValue, minimumBrokerage;
        public List<String> settlementCurrencies;
    }

    public static class Alert {
        public int id;
        public String username, type, description, conditionField, conditionOperator;
        public Instrument instrument;
        public boolean active, email, sms;
        public Date lastTriggered;
        public BigDecimal conditionValue;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> adviserCodes = new LinkedHashMap<>();
    public final Map<Integer, Instrument> instruments = new LinkedHashMap<>();
    public final List<MDPPriceData.Builder> prices = new ArrayList<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<FastCode> fastCodes = new ArrayList<>();
    public final Map<String, Defaults> defaults = new LinkedHashMap<>();
    public final Map<String, String[]> brokerageScales = new LinkedHashMap<>();
    public final Map<String, String> adminFees = new LinkedHashMap<>();
    public final List<Alert> alerts = new ArrayList<>();
    long nextOrderId, nextMarketOrderNumber = 7000000;
    int nextAlertId = 1;

    StubState() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/stub-server-seed.txt")));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.startsWith("#")) {
                load(line.split("\\|", -1));
            }
        }
    }

    private void load(String[] f) throws Exception {
        switch (f[0]) {
            case "user" -> {
                User u = read(new User(), f, "username name password permissions adviserCode deniedMarkets");
                users.put(u.username, u);
            }
            case "advisercode" -> adviserCodes.put(f[1], f[2]);
            case "account" -> accounts.put(f[1], read(new Account(), f, "number name adviserCode source"));
            case "instrument" -> {
                Instrument i = read(new Instrument(), f, "id code description listingExchange currencies optionType premiumMultiplier");
                i.currencyCodes = List.of(f[5].split(","));
                instruments.put(i.id, i);
            }
            case "price" -> instrument(f[1]).currencies.forEach((market, currency) -> prices.add(MDPPriceData.newBuilder()
                    .setInstrumentCode(StubServer.code(instrument(f[1]).id, market, currency)).setLastPrice(encoded(f[2]))
                    .setBestBid(encoded(f[3])).setBestAsk(encoded(f[4])).setBidQuantity(Long.parseLong(f[5]))
                    .setAskQuantity(Long.parseLong(f[6])).setOpeningPrice(encoded(f[7])).setHighPrice(encoded(f[8]))
                    .setLowPrice(encoded(f[9])).setClosingPrice(encoded(f[10])).setTurnover(Long.parseLong(f[11]))
                    .setTurnoverValue(encodeBigDecimal(new BigDecimal(f[2]).multiply(new BigDecimal(f[11]))))));
            case "order" -> {
                Order o = read(new Order(), f, "id username account instrument market side units price validity destination "
                        + "completionType placed placer");
                o.takenBy = o.username;
                o.currency = o.instrument.currencies.get(o.market);
                o.venue = o.market == ExchangeMarket.AU ? ExchangeMarket.ASX : o.market;
                o.marketOrderNumber = String.valueOf(nextMarketOrderNumber++);
                orders.put(o.id, o);
                nextOrderId = o.id + 1;
            }
            case "fill" -> {
                Order o = orders.get(Long.valueOf(f[1]));
                o.filledUnits = o.filledUnits.add(addFill(o, new BigDecimal(f[2]), new BigDecimal(f[3]), at(f[4]), f[5]).units);
            }
            case "genfills" -> {
                // history fills over the last 60 days, enough for the fills history's 500 cap
                List<Order> all = new ArrayList<>(orders.values());
                for (int i = 0; i < Integer.parseInt(f[1]); i++) {
                    Order o = all.get(i % all.size());
                    addFill(o, BigDecimal.valueOf(1 + i % 20 * 50), o.price.add(BigDecimal.valueOf(i % 21 - 10, 2)).abs(),
                            at(-1 - i % 60 + " " + LocalTime.of(10, 0).plusMinutes(i % 360)), "CP" + (100 + i % 20));
                }
            }
            case "fastcode" -> {
                FastCode c = read(new FastCode(), f, "code username account intermediaryId placers");
                c.defaultPlacer = c.placers.get(0);
                fastCodes.add(c);
            }
            case "defaults" -> defaults.put(f[1], read(new Defaults(), f, "accountNumber brokerageType brokerageValue "
                    + "brokerageCode scaleType minimumBrokerage gstType stampDutyType brokerageClass validity style "
                    + "settlementCurrencies adminFeeCode"));
            case "scale" -> brokerageScales.put(f[1], new String[]{f[2], f[3]});
            case "adminfee" -> adminFees.put(f[1], f[2]);
            case "alert" -> {
                Alert a = read(new Alert(), f, "username type instrument description active email sms lastTriggered "
                        + "conditionField conditionOperator conditionValue");
                a.id = nextAlertId++;
                alerts.add(a);
            }
        }
    }

    /** Sets the named fields from the line's fields in turn; an empty field keeps the default. */
    private <T> T read(T record, String[] f, String names) throws Exception {
        String[] name = names.split(" ");
        for (int i = 0; i < name.length; i++) {
            if (!f[i + 1].isEmpty()) {
                Field field = record.getClass().getField(name[i]);
                field.set(record, value(field.getGenericType(), f[i + 1]));
            }
        }
        return record;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object value(Type type, String text) {
        if (type instanceof ParameterizedType p) {
            Type[] item = p.getActualTypeArguments();
            if (p.getRawType() == Map.class) {
                Map map = new LinkedHashMap();
                for (String pair : text.split(",")) {
                    map.putIfAbsent(value(item[0], pair.split(":")[0]), value(item[1], pair.split(":")[1]));
                }
                return map;
            }
            Collection values = p.getRawType() == Set.class ? new LinkedHashSet() : new ArrayList();
            for (String value : text.split(",")) {
                values.add(value(item[0], value));
            }
            return values;
        }
        return type == int.class ? Integer.valueOf(text) : type == long.class ? Long.valueOf(text)
                : type == boolean.class ? Boolean.valueOf(text) : type == BigDecimal.class ? new BigDecimal(text)
                : type == Date.class ? at(text) : type == Account.class ? accounts.get(text)
                : type == Instrument.class ? instrument(text) : ((Class<?>) type).isEnum() ? Enum.valueOf((Class) type, text) : text;
    }

    public User user(String username) {
        return users.get(username);
    }

    public Instrument instrument(String code) {
        return instruments.values().stream().filter(i -> i.code.equalsIgnoreCase(code)).findFirst().get();
    }

    Fill addFill(Order order, BigDecimal units, BigDecimal price, Date time, String counterParty) {
        Fill fill = new Fill();
        fill.id = String.valueOf(fills.size() + 1);
        fill.order = order;
        fill.units = units;
        fill.price = price;
        fill.time = time;
        fill.counterParty = counterParty;
        fills.add(fill);
        return fill;
    }

    /** "-1 10:15": yesterday at 10:15. */
    static Date at(String dayAndTime) {
        String[] d = dayAndTime.split(" ");
        return Date.from(LocalDate.now().plusDays(Integer.parseInt(d[0])).atTime(LocalTime.parse(d[1])).atZone(ZoneId.systemDefault()).toInstant());
    }

    static DTDecimal encoded(String value) {
        return encodeBigDecimal(new BigDecimal(value));
    }
}
