// Stand-in for the trading server (which cannot be had): its in-memory state, loaded from the seed
// file stub-server-seed.txt. Only the server's single worker thread touches it.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.security.ClientPermission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Seed lines are '|'-separated; '#' starts a comment line. Day offsets are relative to the day the
 * server starts (0 = today, -1 = yesterday). The line kinds are described in the seed file itself.
 */
public class StubState {

    public static class User {
        public String username;
        public String name;
        public String password;
        public Set<String> permissions = new LinkedHashSet<>();
        public String adviserCode;
        public String mfaSecret;
        public String pendingMfaSecret;
        public Set<ExchangeMarket> deniedMarkets = new LinkedHashSet<>();
    }

    public static class Account {
        public String number;
        public String name;
        public String adviserCode;
        public String source;
    }

    public static class Instrument {
        public int id;
        public String code;
        public String description;
        public Exchange listingExchange;
        /** Market to currency, in the order given. */
        public Map<ExchangeMarket, String> currencies = new LinkedHashMap<>();
        public String optionType;
        public BigDecimal premiumMultiplier;
        public BigDecimal priceQuotationFactor = BigDecimal.ONE;
    }

    public static class Price {
        public Instrument instrument;
        public ExchangeMarket market;
        public String currency;
        public BigDecimal last;
        public BigDecimal bid;
        public BigDecimal ask;
        public long bidQuantity;
        public long askQuantity;
        public BigDecimal open;
        public BigDecimal high;
        public BigDecimal low;
        public BigDecimal close;
        public long volume;
    }

    public static class Order {
        public long id;
        public String username;
        public Account account;
        public Instrument instrument;
        public ExchangeMarket market;
        public String currency;
        public String side;
        public BigDecimal units;
        public BigDecimal filledUnits = BigDecimal.ZERO;
        public BigDecimal price;
        public String orderType = "LIMIT";
        public String validity = "GOOD_FOR_DAY";
        public Date expiry;
        public String destination = "ASX_TRADE";
        public String style = "STANDARD";
        public String completionType;
        public ExchangeMarket venue;
        public String marketOrderNumber;
        public String placer;
        public String takenBy;
        public Date placed;

        public boolean isOpen() {
            return completionType == null;
        }

        public String status() {
            if (completionType == null) {
                return filledUnits.signum() > 0 ? "PARTIALLY_FILLED" : "OPEN";
            }
            return completionType.substring("COMPLETION_".length());
        }
    }

    public static class Fill {
        public String id;
        public Order order;
        public BigDecimal units;
        public BigDecimal price;
        public Date time;
        public String counterParty;
    }

    public static class FastCode {
        public String code;
        public String username;
        public Account account;
        public String intermediaryId;
        public List<String> placers = new ArrayList<>();
        public String defaultPlacer;
    }

    public static class Defaults {
        public String accountNumber;
        public String brokerageType;
        public BigDecimal brokerageValue;
        public String brokerageCode;
        public String scaleType;
        public BigDecimal minimumBrokerage;
        public String gstType;
        public String stampDutyType;
        public String brokerageClass;
        public String validity;
        public String style;
        public List<String> settlementCurrencies = new ArrayList<>();
        public String adminFeeCode;
    }

    public static class Alert {
        public int id;
        public String username;
        public String type;
        public Instrument instrument;
        public String description;
        public boolean active;
        public boolean email;
        public boolean sms;
        public Date lastTriggered;
        public String conditionField;
        public String conditionOperator;
        public BigDecimal conditionValue;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Adviser code to description. */
    public final Map<String, String> adviserCodes = new LinkedHashMap<>();
    public final Map<Integer, Instrument> instruments = new LinkedHashMap<>();
    public final List<Price> prices = new ArrayList<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<FastCode> fastCodes = new ArrayList<>();
    public final Map<String, Defaults> defaults = new LinkedHashMap<>();
    /** Brokerage scale code to {scale type, description}; admin fee code to description. */
    public final Map<String, String[]> brokerageScales = new LinkedHashMap<>();
    public final Map<String, String> adminFees = new LinkedHashMap<>();
    public final List<Alert> alerts = new ArrayList<>();

    private final LocalDate today = LocalDate.now();
    private final Random random = new Random(42);
    long nextOrderId = 1000;
    long nextMarketOrderNumber = 7000000;
    int nextFillId = 1;
    int nextAlertId = 1;

    public static StubState load(InputStream seed) {
        StubState state = new StubState();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    state.apply(line.split("\\|", -1));
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("Seed line " + number + " (" + line + "): " + e, e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return state;
    }

    private void apply(String[] f) {
        switch (f[0]) {
            case "user": {
                User user = new User();
                user.username = f[1];
                user.name = f[2];
                user.password = f[3];
                user.permissions.addAll(permissions(f[4]));
                user.adviserCode = empty(f[5]);
                if (f.length > 6 && !f[6].isEmpty()) {
                    for (String market : f[6].split(",")) {
                        user.deniedMarkets.add(ExchangeMarket.valueOf(market));
                    }
                }
                users.put(user.username, user);
                break;
            }
            case "mfa":
                user(f[1]).mfaSecret = f[2];
                break;
            case "advisercode":
                adviserCodes.put(f[1], f[2]);
                break;
            case "account": {
                Account account = new Account();
                account.number = f[1];
                account.name = f[2];
                account.adviserCode = empty(f[3]);
                account.source = f[4];
                accounts.put(account.number, account);
                break;
            }
            case "instrument": {
                Instrument instrument = new Instrument();
                instrument.id = Integer.parseInt(f[1]);
                instrument.code = f[2];
                instrument.description = f[3];
                instrument.listingExchange = Exchange.valueOf(f[4]);
                for (String pair : f[5].split(",")) {
                    String[] marketCurrency = pair.split(":");
                    instrument.currencies.put(ExchangeMarket.valueOf(marketCurrency[0]), marketCurrency[1]);
                }
                instrument.optionType = empty(f[6]);
                instrument.premiumMultiplier = decimal(f[7]);
                instruments.put(instrument.id, instrument);
                break;
            }
            case "price":
                for (ExchangeMarket market : instrument(f[1]).currencies.keySet()) {
                    Price price = new Price();
                    price.instrument = instrument(f[1]);
                    price.market = market;
                    price.currency = price.instrument.currencies.get(market);
                    price.last = decimal(f[2]);
                    price.bid = decimal(f[3]);
                    price.ask = decimal(f[4]);
                    price.bidQuantity = Long.parseLong(f[5]);
                    price.askQuantity = Long.parseLong(f[6]);
                    price.open = decimal(f[7]);
                    price.high = decimal(f[8]);
                    price.low = decimal(f[9]);
                    price.close = decimal(f[10]);
                    price.volume = Long.parseLong(f[11]);
                    prices.add(price);
                }
                break;
            case "order": {
                Order order = new Order();
                order.id = Long.parseLong(f[1]);
                order.username = f[2];
                order.account = account(f[3]);
                order.instrument = instrument(f[4]);
                order.market = ExchangeMarket.valueOf(f[5]);
                order.currency = order.instrument.currencies.get(order.market);
                order.side = f[6];
                order.units = decimal(f[7]);
                order.price = decimal(f[8]);
                order.orderType = f[9];
                order.validity = f[10];
                order.destination = empty(f[11]);
                order.completionType = empty(f[12]);
                order.placed = at(Integer.parseInt(f[13]), f[14]);
                order.placer = f[15];
                order.takenBy = f[2];
                order.venue = order.market == ExchangeMarket.AU ? ExchangeMarket.ASX : order.market;
                order.marketOrderNumber = String.valueOf(nextMarketOrderNumber++);
                orders.put(order.id, order);
                nextOrderId = Math.max(nextOrderId, order.id + 1);
                break;
            }
            case "fill": {
                Order order = orders.get(Long.parseLong(f[1]));
                if (order == null) {
                    throw new IllegalArgumentException("unknown order " + f[1]);
                }
                addFill(order, decimal(f[2]), decimal(f[3]), at(Integer.parseInt(f[4]), f[5]), f[6]);
                order.filledUnits = order.filledUnits.add(decimal(f[2]));
                break;
            }
            case "genfills":
                generateFills(Integer.parseInt(f[1]));
                break;
            case "fastcode": {
                FastCode fastCode = new FastCode();
                fastCode.code = f[1];
                fastCode.username = f[2];
                fastCode.account = account(f[3]);
                fastCode.intermediaryId = f[4];
                for (String placer : f[5].split(",")) {
                    if (placer.endsWith("*")) {
                        placer = placer.substring(0, placer.length() - 1);
                        fastCode.defaultPlacer = placer;
                    }
                    fastCode.placers.add(placer);
                }
                fastCodes.add(fastCode);
                break;
            }
            case "defaults": {
                Defaults d = new Defaults();
                d.accountNumber = f[1];
                d.brokerageType = f[2];
                d.brokerageValue = decimal(f[3]);
                d.brokerageCode = empty(f[4]);
                d.scaleType = empty(f[5]);
                d.minimumBrokerage = decimal(f[6]);
                d.gstType = f[7];
                d.stampDutyType = f[8];
                d.brokerageClass = f[9];
                d.validity = f[10];
                d.style = f[11];
                d.settlementCurrencies.addAll(Arrays.asList(f[12].split(",")));
                d.adminFeeCode = empty(f[13]);
                defaults.put(d.accountNumber, d);
                break;
            }
            case "scale":
                brokerageScales.put(f[1], new String[]{f[2], f[3]});
                break;
            case "adminfee":
                adminFees.put(f[1], f[2]);
                break;
            case "alert": {
                Alert alert = new Alert();
                alert.id = nextAlertId++;
                alert.username = f[1];
                alert.type = f[2];
                alert.instrument = instrument(f[3]);
                alert.description = f[4];
                alert.active = Boolean.parseBoolean(f[5]);
                alert.email = Boolean.parseBoolean(f[6]);
                alert.sms = Boolean.parseBoolean(f[7]);
                alert.lastTriggered = f[8].isEmpty() ? null : at(Integer.parseInt(f[8]), "10:15");
                alert.conditionField = empty(f[9]);
                alert.conditionOperator = empty(f[10]);
                alert.conditionValue = decimal(f[11]);
                alerts.add(alert);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown line kind " + f[0]);
        }
    }

    /** "*" is every ClientPermission string; "-x" removes x; anything else is added as it is. */
    private static Set<String> permissions(String field) {
        Set<String> result = new LinkedHashSet<>();
        for (String item : field.split(",")) {
            item = item.trim();
            if (item.equals("*")) {
                for (Field constant : ClientPermission.class.getFields()) {
                    if (Modifier.isStatic(constant.getModifiers()) && constant.getType() == String.class) {
                        try {
                            result.add((String) constant.get(null));
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            } else if (item.startsWith("-")) {
                result.remove(item.substring(1));
            } else if (!item.isEmpty()) {
                result.add(item);
            }
        }
        return result;
    }

    public User user(String username) {
        User user = users.get(username);
        if (user == null) {
            throw new IllegalArgumentException("Unknown user " + username);
        }
        return user;
    }

    public Account account(String number) {
        Account account = accounts.get(number);
        if (account == null) {
            throw new IllegalArgumentException("Unknown account " + number);
        }
        return account;
    }

    /** By security code (case-insensitive). */
    public Instrument instrument(String code) {
        for (Instrument instrument : instruments.values()) {
            if (instrument.code.equalsIgnoreCase(code)) {
                return instrument;
            }
        }
        throw new IllegalArgumentException("Unknown instrument " + code);
    }

    public Price price(int instrumentId, ExchangeMarket market, String currency) {
        for (Price price : prices) {
            if (price.instrument.id == instrumentId && price.market == market && price.currency.equals(currency)) {
                return price;
            }
        }
        return null;
    }

    public Fill addFill(Order order, BigDecimal units, BigDecimal price, Date time, String counterParty) {
        Fill fill = new Fill();
        fill.id = String.valueOf(nextFillId++);
        fill.order = order;
        fill.units = units;
        fill.price = price;
        fill.time = time;
        fill.counterParty = counterParty;
        fills.add(fill);
        return fill;
    }

    /** Adds n fills spread over the last 60 days, against the seeded orders in turn. */
    public void generateFills(int n) {
        List<Order> all = new ArrayList<>(orders.values());
        for (int i = 0; i < n; i++) {
            Order order = all.get(i % all.size());
            BigDecimal base = order.price != null ? order.price : new BigDecimal("10.00");
            BigDecimal price = base.add(BigDecimal.valueOf(random.nextInt(21) - 10, 2)).max(new BigDecimal("0.01"));
            int minutes = 10 * 60 + random.nextInt(6 * 60);
            Date time = at(-1 - random.nextInt(60), String.format("%02d:%02d", minutes / 60, minutes % 60));
            addFill(order, BigDecimal.valueOf(1 + random.nextInt(20) * 50L), price, time, "CP" + (100 + random.nextInt(20)));
        }
    }

    public boolean isToday(Date date) {
        return date != null && date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
    }

    public Date at(int dayOffset, String time) {
        return Date.from(today.plusDays(dayOffset).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant());
    }

    public String newPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(letters.charAt(new java.security.SecureRandom().nextInt(letters.length())));
        }
        return password.toString();
    }

    private static String empty(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static BigDecimal decimal(String value) {
        return value == null || value.isEmpty() ? null : new BigDecimal(value);
    }
}
