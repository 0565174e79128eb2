// Stand-in for the LottoApi.svc gateway: the draw calendar of the five games (dates, cut-offs, ids, numbers).
package lottostub;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Draws are computed, not stored: Lotto 6aus49, Spiel 77 and Super 6 draw on Wednesday (18:25,
 * cut-off 18:00) and Saturday (19:25, cut-off 19:00), Glücksspirale on Saturday (19:25, cut-off
 * 19:00) and Eurojackpot on Friday (20:00, cut-off 19:00), all in Berlin time. A draw id is
 * gameId * 100000 + the epoch day of the draw date, so it names game and date for good.
 * Day codes are java.util.Calendar's, as the client uses them: 4 Wednesday, 6 Friday, 7 Saturday.
 */
public final class Draws {

    public static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    public static final String[] GAME_NAMES = {"", "Lotto 6aus49", "Spiel 77", "Super 6", "Glücksspirale", "Eurojackpot"};

    private static final String[] WEEKDAYS = {"", "Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"};

    private Draws() {
    }

    /** The day codes on which the game draws, e.g. "4,7". */
    public static String drawDays(int game) {
        return game == 4 ? "7" : game == 5 ? "6" : "4,7";
    }

    /** java.util.Calendar's day code of the date: 1 Sunday ... 7 Saturday. */
    public static int dayCode(LocalDate date) {
        return date.getDayOfWeek().getValue() % 7 + 1;
    }

    public static String weekday(LocalDate date) {
        return WEEKDAYS[dayCode(date)];
    }

    public static int id(int game, LocalDate date) {
        return game * 100000 + (int) date.toEpochDay();
    }

    public static int game(int drawId) {
        return drawId / 100000;
    }

    public static LocalDate date(int drawId) {
        return LocalDate.ofEpochDay(drawId % 100000);
    }

    /** True if the id names a day on which its game draws. */
    public static boolean exists(int drawId) {
        int game = game(drawId);
        return game >= 1 && game <= 5 && isDrawDay(game, date(drawId), null);
    }

    public static Instant drawTime(int drawId) {
        LocalDate date = date(drawId);
        LocalTime time = game(drawId) == 5 ? LocalTime.of(20, 0)
                : date.getDayOfWeek() == DayOfWeek.WEDNESDAY ? LocalTime.of(18, 25) : LocalTime.of(19, 25);
        return date.atTime(time).atZone(BERLIN).toInstant();
    }

    public static Instant cutoff(int drawId) {
        LocalDate date = date(drawId);
        LocalTime time = date.getDayOfWeek() == DayOfWeek.WEDNESDAY ? LocalTime.of(18, 0) : LocalTime.of(19, 0);
        return date.atTime(time).atZone(BERLIN).toInstant();
    }

    /** The draw time as the client's date strings carry it: epoch milliseconds in decimal. */
    public static String millis(int drawId) {
        return Long.toString(drawTime(drawId).toEpochMilli());
    }

    /**
     * The next count draws of the game whose cut-off lies after now, on the given day codes
     * ("4", "7", "4,7"; null means all of the game's days).
     */
    public static List<Integer> upcoming(int game, String days, Instant now, int count) {
        List<Integer> draws = new ArrayList<>();
        for (LocalDate date = now.atZone(BERLIN).toLocalDate(); draws.size() < count; date = date.plusDays(1)) {
            if (isDrawDay(game, date, days) && cutoff(id(game, date)).isAfter(now)) {
                draws.add(id(game, date));
            }
        }
        return draws;
    }

    /** The last count draws of the game held before now, newest first. */
    public static List<Integer> past(int game, Instant now, int count) {
        List<Integer> draws = new ArrayList<>();
        for (LocalDate date = now.atZone(BERLIN).toLocalDate(); draws.size() < count; date = date.minusDays(1)) {
            if (isDrawDay(game, date, null) && drawTime(id(game, date)).isBefore(now)) {
                draws.add(id(game, date));
            }
        }
        return draws;
    }

    /**
     * The numbers drawn in a draw, the same on every call: {numbers, extra numbers}. Lotto: 6 of
     * 1..49 and the Superzahl 0..9; Eurojackpot: 5 of 1..50 and 2 of 1..10; Spiel 77, Super 6 and
     * Glücksspirale: a 7, 6 or 7 digit number and no extra numbers.
     */
    public static String[] winningNumbers(int drawId) {
        Random random = new Random(drawId);
        switch (game(drawId)) {
            case 1:
                return new String[] {pick(random, 6, 49), Integer.toString(random.nextInt(10))};
            case 5:
                return new String[] {pick(random, 5, 50), pick(random, 2, 10)};
            default:
                int length = game(drawId) == 3 ? 6 : 7;
                StringBuilder digits = new StringBuilder();
                while (digits.length() < length) {
                    digits.append(random.nextInt(10));
                }
                return new String[] {digits.toString(), ""};
        }
    }

    private static boolean isDrawDay(int game, LocalDate date, String days) {
        String code = Integer.toString(dayCode(date));
        return Arrays.asList(drawDays(game).split(",")).contains(code)
                && (days == null || Arrays.asList(days.split(",")).contains(code));
    }

    /** count different numbers of 1..max, ascending, comma-separated. */
    private static String pick(Random random, int count, int max) {
        boolean[] taken = new boolean[max + 1];
        for (int i = 0; i < count; ) {
            int n = 1 + random.nextInt(max);
            if (!taken[n]) {
                taken[n] = true;
                i++;
            }
        }
        StringBuilder numbers = new StringBuilder();
        for (int n = 1; n <= max; n++) {
            if (taken[n]) {
                numbers.append(numbers.length() > 0 ? "," : "").append(n);
            }
        }
        return numbers.toString();
    }
}
