/*
 * Drives the whole plugin end to end: each test feeds script lines to StandInServer.run against a
 * temporary folder and looks for expected fragments in the captured output. The folder belongs to
 * one test, so calling run twice within a test restarts the plugin on the same data.yml, which is
 * how the tests check that data survives a restart. A script line either names a sender followed
 * by a command, as in "Steve /crypto", or gives a server action such as op, give or click. Replies
 * come back prefixed with the recipient's name in brackets.
 */
package com.example.stockmart;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin through the stand-in server on a temporary data folder and reads what it prints.
 */
class StockMartTest {

    /**
     * JUnit gives each test method a new empty directory, so no test sees another's data.yml.
     */
    @TempDir
    File folder;

    /** One start of the server: enables the plugin, runs the lines, disables it. */
    private String run(String... lines) throws Exception {
        // The stream auto-flushes and is UTF-8, so text such as the list's check marks survives
        // into the captured string.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer.run(folder, new BufferedReader(new StringReader(String.join("\n", lines))),
                new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Plain substring checks, so the expected fragments may appear in any order; a single fragment
     * containing newlines does require those output lines to be adjacent.
     */
    private static void assertHas(String output, String... expected) {
        for (String line : expected) {
            assertTrue(output.contains(line), () -> "missing \"" + line + "\" in:\n" + output);
        }
    }

    // Start and commands

    @Test
    void priceComesFromDefaultsThenFromDataFile() throws Exception {
        // The lower-case btc still resolves to BTC, and 42000 prints without decimals because of
        // the plugin's price format.
        assertHas(run("Steve /stockmart price btc", "Steve /stockmart price NOPE"),
                "[Steve] Bitcoin (BTC): $42000", "[Steve] Crypto not found: NOPE");
        // Only BTC's price is written before the second start, so it must come from
        // crypto.BTC.price rather than the default.
        Files.writeString(new File(folder, "data.yml").toPath(), "crypto:\n  BTC:\n    price: 50000.5\n");
        assertHas(run("Steve /stockmart price BTC"), "[Steve] Bitcoin (BTC): $50000.5");
    }

    @Test
    void refusesNonPlayersAndPlayersWithoutPermission() throws Exception {
        // Both console refusals must be adjacent, while /customstock list works from the console
        // but not for Steve, who lacks the permission.
        String output = run("console /stockmart", "console /crypto", "Steve /customstock list", "console /customstock list");
        assertHas(output, "[console] This command can only be used by players!\n[console] This command can only be used by players!",
                "[Steve] You don't have permission to use this command!", "[console]   Bitcoin (BTC) - $42000");
    }

    // Trading

    @Test
    void buyWithdrawsTheCost() throws Exception {
        // The first buy costs 0.5 × 42000 = 21000, leaving 29000, so the second buy's 0.7 × 42000
        // = 29400 is refused.
        assertHas(run("give Steve 50000", "Steve /stockmart buy btc 0.5", "Steve /stockmart buy BTC 0.7"),
                "[Steve] Bought 0.5 BTC for $21000", "[Steve] You don't have enough money! Cost: $29400");
    }

    @Test
    void sellPaysAndLowersTheHolding() throws Exception {
        // Buying 1 BTC spends the whole 42000, and selling 0.2 pays 8400 and leaves 0.8, so 0.9 is
        // refused. The final 0.2 buy can only succeed on that 8400, which proves the sale actually
        // paid.
        assertHas(run("give Steve 42000", "Steve /stockmart buy BTC 1", "Steve /stockmart sell BTC 0.2",
                        "Steve /stockmart sell BTC 0.9", "Steve /stockmart buy BTC 0.2"),
                "[Steve] Sold 0.2 BTC for $8400", "[Steve] You don't have enough BTC! You have: 0.8", "[Steve] Bought 0.2 BTC for $8400");
    }

    @Test
    void cryptoSummarySurvivesRestart() throws Exception {
        // The purchases happen in one run and are read in the next, which checks holdings kept in
        // data.yml.
        run("give Steve 50000", "Steve /stockmart buy BTC 0.5", "Steve /stockmart buy ETH 2");
        // The total is 0.5 × 42000 + 2 × 2500 = 21000 + 5000 = 26000; Alex never traded, so he
        // owns nothing.
        assertHas(run("Steve /crypto", "Alex /crypto"), "[Steve] Bitcoin (BTC): 0.5 BTC ($21000)",
                "[Steve] Ethereum (ETH): 2 ETH ($5000)", "[Steve] Total Portfolio Value: $26000",
                "[Alex] You don't own any cryptocurrency!");
    }

    @Test
    void refusedTradesChangeNothing() throws Exception {
        // Steve has only 10. The final USDT buy of 10 × 1 = 10 succeeds only if none of the
        // refused trades before it touched his balance, and /crypto shows they left no holdings.
        String output = run("op Admin", "Admin /customstock create MOON Moon 1", "Admin /customstock toggle MOON", "give Steve 10",
                "Steve /stockmart buy BTC 1", "Steve /stockmart sell BTC 1", "Steve /stockmart buy NOPE 1",
                "Steve /stockmart buy MOON 1", "Steve /stockmart sell MOON 1", "Steve /crypto", "Steve /stockmart buy USDT 10");
        // The disabled message must appear twice in a row, once for the buy and once for the sell
        // of the toggled-off MOON.
        assertHas(output, "[Steve] You don't have enough money! Cost: $42000", "[Steve] You don't have enough BTC! You have: 0",
                "[Steve] Crypto not found: NOPE", "[Steve] Trading of Moon (MOON) is disabled!\n[Steve] Trading of Moon (MOON) is disabled!",
                "[Steve] You don't own any cryptocurrency!", "[Steve] Bought 10 USDT for $10");
    }

    // Custom cryptos

    @Test
    void createValidatesAndKeepsTheCryptoAfterRestart() throws Exception {
        // The lower-case symbol is stored upper-case and the underscore in the name becomes a
        // space. The duplicate MOON, the zero price and the unknown material are each handled, the
        // last falling back to EMERALD.
        String output = run("op Admin", "Admin /customstock create moon Moon_Coin 2.5 DIAMOND", "Admin /customstock create MOON Again 1",
                "Admin /customstock create SUN Sun 0", "Admin /customstock create STAR Star 3 NOT_A_BLOCK");
        assertHas(output, "[Admin] Name: Moon Coin\n[Admin] Symbol: MOON\n[Admin] Price: $2.5\n[Admin] Icon: DIAMOND",
                "[Admin] A cryptocurrency with symbol MOON already exists!", "[Admin] Price must be greater than 0!",
                "[Admin] Invalid material, using EMERALD as default.", "[Admin] Icon: EMERALD");
        // A second start still knows STAR, with its price of 3.
        assertHas(run("Steve /stockmart price star"), "[Steve] Star (STAR): $3");
    }

    @Test
    void setpriceSetnameSeticonKeepHistoryForInfo() throws Exception {
        // The price moves from 2.5 to 4, a multi-word name replaces the old one and the icon
        // changes; Steve's purchase gives MOON one holder for info to count.
        String output = run("op Admin", "Admin /customstock create MOON Moon 2.5", "Admin /customstock setprice MOON 4",
                "Admin /customstock setname MOON Moon Coin Two", "Admin /customstock seticon MOON GOLD_INGOT",
                "give Steve 4", "Steve /stockmart buy MOON 1", "Admin /customstock info MOON");
        // The 24h low and high are 2.5 and 4, the two prices the history holds after setprice.
        assertHas(output, "[Admin] Old Price: $2.5\n[Admin] New Price: $4", "===== Moon Coin Two (MOON) =====",
                "[Admin] Icon: GOLD_INGOT\n[Admin] Type: Custom\n[Admin] Status: Enabled\n[Admin] 24h Low: $2.5\n[Admin] 24h High: $4\n"
                        + "[Admin] Total Holders: 1");
    }

    @Test
    void toggleSwitchesTradingOffAndOn() throws Exception {
        // Two toggles bring MOON back to enabled, so Steve's buy goes through, while toggling the
        // default BTC is refused.
        String output = run("op Admin", "Admin /customstock create MOON Moon 1", "give Steve 1", "Admin /customstock toggle MOON",
                "Admin /customstock toggle MOON", "Steve /stockmart buy MOON 1", "Admin /customstock toggle BTC");
        assertHas(output, "[Admin] Disabled cryptocurrency Moon (MOON)", "[Admin] Enabled cryptocurrency Moon (MOON)",
                "[Steve] Bought 1 MOON for $1", "[Admin] Cannot toggle default cryptocurrency BTC!");
    }

    @Test
    void removeDropsCustomCryptosOnly() throws Exception {
        // Removal accepts a lower-case symbol, refuses a default crypto, and leaves MOON unknown
        // to the market.
        String output = run("op Admin", "Admin /customstock create MOON Moon 1", "Admin /customstock remove moon",
                "Admin /customstock remove BTC", "Steve /stockmart price MOON");
        assertHas(output, "[Admin] Successfully removed cryptocurrency Moon (MOON)", "[Admin] Cannot remove default cryptocurrency BTC!",
                "[Steve] Crypto not found: MOON");
    }

    @Test
    void listShowsCustomFirstAndCountsOnlyUnshownDefaults() throws Exception {
        // Custom cryptos are listed first with check marks. With twelve defaults, "2 more" means
        // ten of them are shown.
        String output = run("op Admin", "Admin /customstock create MOON Moon 1", "Admin /customstock create STAR Star 3",
                "Admin /customstock list");
        assertHas(output, "[Admin]   ✓ Moon (MOON) - $1\n[Admin]   ✓ Star (STAR) - $3\n[Admin] Default Cryptocurrencies:",
                "[Admin]   ... and 2 more default cryptocurrencies");
    }

    // GUIs

    @Test
    void marketPagesThroughItsArrows() throws Exception {
        // One op line, 36 creations and four player lines make 41. Together with the 12 defaults
        // that gives 48 cryptos: 45 on page 1 and 3 on page 2.
        String[] lines = new String[41];
        lines[0] = "op Admin";
        for (int i = 1; i <= 36; i++) {
            // No icon is given, so each coin gets the EMERALD fallback and costs its own number.
            lines[i] = "Admin /customstock create C" + i + " Coin" + i + " " + i;
        }
        lines[37] = "Steve /stockmart";
        // Slot 53 goes to page 2, slot 45 there returns to page 1, and slot 0 on page 1 is only
        // cancelled.
        lines[38] = "Steve click 53";
        lines[39] = "Steve click 45";
        lines[40] = "Steve click 0";
        String output = run(lines);
        // Cut from the first opened view up to the page 2 title, so it holds only page 1's
        // listing.
        String page1 = output.substring(output.indexOf("[Steve] opened"), output.indexOf("Page 2"));
        // Slot 44 holds list index 44, which is the 33rd custom coin after the 12 defaults.
        assertHas(page1, "  0 GOLD_INGOT Bitcoin (BTC) | Price: $42000", "  44 EMERALD Coin33 (C33) | Price: $33", "  53 ARROW Next Page");
        assertFalse(page1.contains("Previous"));
        assertHas(output, "[Steve] opened StockMart Market - Page 2\n  0 EMERALD Coin34 (C34) | Price: $34",
                "  45 ARROW Previous Page\n[Steve] click 53 cancelled\n[Steve] opened StockMart Market - Page 1",
                "[Steve] click 45 cancelled\n[Steve] click 0 cancelled");
    }

    @Test
    void portfolioShowsEachHolding() throws Exception {
        // BTC takes slot 0 and ETH slot 1, in the order they were bought, and clicking a holding
        // is only cancelled.
        String output = run("give Steve 50000", "Steve /stockmart buy BTC 0.5", "Steve /stockmart buy ETH 2",
                "Steve /stockmart portfolio", "Steve click 1", "Alex /stockmart portfolio");
        assertHas(output, "[Steve] opened Your Crypto Portfolio\n  0 GOLD_INGOT Bitcoin (BTC) | Amount: 0.5 | Value: $21000\n"
                        + "  1 DIAMOND Ethereum (ETH) | Amount: 2 | Value: $5000\n[Steve] click 1 cancelled");
        // Alex has no holdings section, so his portfolio opens with nothing listed after its title
        // line.
        assertTrue(output.endsWith("[Alex] opened Your Crypto Portfolio\n"));
    }
}
