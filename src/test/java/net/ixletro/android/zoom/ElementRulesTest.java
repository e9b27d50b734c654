/*
 * Exercises the element model without any screen: a switcher's numbered states and which one is
 * active, condition matching and storage, colour strings, date and battery text variables, and
 * button click actions. Most checks build objects directly and change them. They then compare the
 * original with a copy read back through toConfig and a PackedObject made from the resulting
 * bundle, so storing and reading back must lose nothing. Robolectric supplies the application and
 * the resources that descriptions and labels are read from.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the editor rests on: a compound element's state list, conditions and their
 * operators, colour strings, text variables, and the click actions' stored form.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * Gives the element a first condition that carries only a value, so that state's condition
     * description reads as the given name and states() can spell the order of states as one letter
     * per state.
     */
    private static Element named(Element e, String name) {
        Condition c = new Condition();
        c.setValue(name);
        e.setCondition(0, c);
        return e;
    }

    /**
     * States are numbered from 1 up to getLastStateIndex, so the loop is inclusive; the result
     * joins each state's name, then the active index and the name of the state shown, for example
     * "abc active 2 shown b".
     */
    private String states(ZoomElement z) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= z.getLastStateIndex(); i++)
            s.append(z.getState(i).getConditionDescription(res));
        return s + " active " + z.getActiveIndex() + " shown " + z.getBaseState().getConditionDescription(res);
    }

    @Test
    public void statesAreAddedDuplicatedMovedAndRemovedWithTheActiveStateFollowing() {
        ZoomElement z = new ZoomElement(ElementType.SWITCHER, app);
        // A new switcher starts with no states.
        assertEquals(0, z.getStateCount());
        z.addState(named(new TextElement(), "a"), true);
        assertEquals("a active 1 shown a", states(z));
        z.addState(named(new RectElement(), "b"), true);
        z.addState(named(new OvalElement(), "c"), false);
        assertEquals("abc active 2 shown b", states(z));
        assertEquals(StateType.RECT, z.getBaseState().getType());
        // Trace: duplicating state 1 appends a copy as state 4 and makes it active; moving 4 up
        // swaps it with 3 and the active index follows to 3; moving 1 down swaps states 1 and 2
        // and leaves the active index at 3; removing state 1 shifts the active one down to 2,
        // removing 3 leaves it at 2, and moving 1 down carries the active state 2 to position 1.
        z.duplicateState(1);
        assertEquals("abca active 4 shown a", states(z));
        z.moveStateUp(4);
        assertEquals("abac active 3 shown a", states(z));
        z.moveStateDown(1);
        assertEquals("baac active 3 shown a", states(z));
        z.removeState(1);
        assertEquals("aac active 2 shown a", states(z));
        z.removeState(3);
        assertEquals("aa active 2 shown a", states(z));
        z.moveStateDown(1);
        assertEquals("aa active 1 shown a", states(z));

        // the stored element keeps its states and active state
        z.setActiveState(2);
        // The copy is read from the bundle, as a saved widget would be, and must give back the
        // same states, the active index of 2 and the switcher type.
        ZoomElement back = new ZoomElement(new PackedObject(z.toConfig(0).getBundle()));
        assertEquals(states(z), states(back));
        assertEquals(ElementType.SWITCHER, back.getType());
    }

    @Test
    public void autoSwitcherPicksTheFirstMatchingStateOrTheDefault() {
        // State 1 is the fallback, state 2 wants the condition that createWifiCondition builds for
        // an enabled radio, and state 3 wants a battery level below 20.
        ZoomElement z = new ZoomElement(ElementType.AUTO_SWITCHER, app);
        z.addState(named(new ButtonElement(), "default"), true);
        Element wifi = new OvalElement();
        wifi.setCondition(0, new Condition(7, Operator.IS, "on"));
        z.addState(wifi, false);
        Element low = new RectElement();
        low.setCondition(0, new Condition(0, Operator.LESS_THAN, "20"));
        z.addState(low, false);
        // The element's flags combine those of its states' conditions; the calls below pass 1 with
        // the wifi occurrence and 128 with the battery ones, and a plain switcher has no flags at
        // all.
        assertEquals(1 | 128, z.getAutoSwitchFlags());

        // An occurrence passed with flag 2, which no state asked for, leaves the active state as
        // it was and the call returns false.
        assertFalse(z.checkStateCriteria(res, Condition.createBatteryPercentCondition(10), 2));
        assertTrue(z.checkStateCriteria(res, Condition.createWifiCondition(WifiManager.WIFI_STATE_ENABLED), 1));
        assertEquals(2, z.getActiveIndex());
        assertTrue(z.checkStateCriteria(res, Condition.createBatteryPercentCondition(10), 128));
        assertEquals(3, z.getActiveIndex());
        // At 50 percent neither conditional state matches, so the default state 1 becomes active
        // and the call returns true; at 60 it is already active and the call returns false, so the
        // test expects true only when the active index moves.
        assertTrue(z.checkStateCriteria(res, Condition.createBatteryPercentCondition(50), 128));
        assertEquals(1, z.getActiveIndex());
        assertFalse(z.checkStateCriteria(res, Condition.createBatteryPercentCondition(60), 128));
        assertEquals(0, new ZoomElement(ElementType.SWITCHER, app).getAutoSwitchFlags());
    }

    @Test
    public void conditionsMatchByEntityAndOperator() {
        Condition on = Condition.createWifiCondition(WifiManager.WIFI_STATE_ENABLED);
        // A condition matches an occurrence only when both the entity number and the operator test
        // agree: the same value under ISNT, or under entity 1, fails.
        assertTrue(new Condition(7, Operator.IS, "on").matchesOccurrence(on));
        assertFalse(new Condition(7, Operator.ISNT, "on").matchesOccurrence(on));
        assertFalse(new Condition(1, Operator.IS, "on").matchesOccurrence(on));
        // An element whose condition carries only the value "on" does not match, so the value
        // alone is not enough.
        assertFalse(named(new TextElement(), "on").matchesCondition(on));

        Condition fifteen = Condition.createBatteryPercentCondition(15);
        assertTrue(new Condition(0, Operator.LESS_THAN, "20").matchesOccurrence(fifteen));
        assertFalse(new Condition(0, Operator.GREATER_THAN, "20").matchesOccurrence(fifteen));
        // A numeric operator needs a numeric threshold; with "low" the comparison simply fails.
        assertFalse(new Condition(0, Operator.LESS_THAN, "low").matchesOccurrence(fifteen));

        Condition monday = new Condition(2, Operator.IS, "Monday");
        assertTrue(new Condition(2, Operator.MATCHES, "sat*/mon*").matchesOccurrence(monday));
        assertFalse(new Condition(2, Operator.MATCHES, "Mon").matchesOccurrence(new Condition(2, Operator.IS, "monday")));
        assertTrue(new Condition(2, Operator.NOT_MATCHES, "sun*").matchesOccurrence(monday));
        // An empty pattern matches nothing, so NOT_MATCHES with it holds for any value.
        assertTrue(new Condition(2, Operator.NOT_MATCHES, "").matchesOccurrence(monday));
        // A leading "!" negates the whole pattern and "+" must consume a character, so "m*d+y"
        // takes "monday" while "+day" rejects "day".
        assertTrue(Condition.matchesPattern("!sat*/sun*", "Monday") && Condition.matchesPattern("m*d+y", "monday"));
        assertFalse(Condition.matchesPattern("+day", "day"));

        // stored by operator name; an unknown name reads as "matches"
        Condition stored = new Condition(new PackedObject(new Condition(0, Operator.GREATER_THAN, "80").toConfig(0).getBundle()));
        assertEquals("batteryPercent greaterThan 80", stored.toString());
        Bundle b = new Condition(5, Operator.IS, "30").toConfig(0).getBundle();
        b.putString("operator", "about");
        assertEquals(Operator.MATCHES, new Condition(new PackedObject(b)).getOperator());

        // what the state tabs show
        Element e = new RectElement();
        e.setCondition(0, new Condition(0, Operator.LESS_THAN, "20"));
        // Descriptions come from resources: a numeric condition reads as its operator in words
        // plus the threshold, while the wifi condition shows only its value's label.
        assertEquals("less than 20", e.getConditionDescription(res));
        e.setCondition(0, new Condition(7, Operator.IS, "on"));
        assertEquals("On", e.getConditionDescription(res));
    }

    @Test
    public void coloursAreEightDigitHexWithAHash() {
        // A valid colour string is "#" plus exactly eight hex digits in either case; six digits or
        // a missing "#" fail.
        assertTrue(ColorPickerView.isValidHex("#80a0B0c0"));
        assertFalse(ColorPickerView.isValidHex("#A0B0C0"));
        assertFalse(ColorPickerView.isValidHex("80A0B0C0"));
        assertFalse(ColorPickerView.isValidHex("red"));
        // parseColour is looser than isValidHex: the "#" is optional and six digits get an opaque
        // alpha of FF, while text that is not hex gives 0, and OR-ing the two results checks that
        // both are 0.
        assertEquals(0x80A0B0C0, ColorPickerView.parseColour("80A0B0C0"));
        assertEquals(0xFFA0B0C0, ColorPickerView.parseColour("#A0B0C0"));
        assertEquals(0, ColorPickerView.parseColour("red") | ColorPickerView.parseColour(""));
        // toHex always writes eight upper-case digits and keeps leading zeros, so 0x0A0B0C0D keeps
        // its first zero.
        assertEquals("#0A0B0C0D", ColorPickerView.toHex(0x0A0B0C0D));
        assertEquals("#80A0B0C0", ColorPickerView.toHex(ColorPickerView.parseColour("#80a0b0c0")));

        TextElement t = new TextElement();
        // The text colour property rejects a short hex string by returning false and accepts a
        // full eight-digit one.
        assertFalse(t.setProperty("textColour", "set", "#12"));
        assertTrue(t.setProperty("textColour", "set", "#FF123456"));
        assertEquals(0xFF123456, t.getTextColourValue());
    }

    @Test
    public void textVariablesExpandAndFlagWhatTheyNeed() {
        // Expected values are read from the current clock, so the checks do not depend on a fixed
        // date.
        Calendar now = Calendar.getInstance();
        // An unknown variable such as $FOO$ stays in the text untouched, while $YEAR$ becomes the
        // current year.
        assertEquals("$FOO$ in " + now.get(Calendar.YEAR), DateTimeVariables.expandVariables(app, "$FOO$ in $YEAR$"));
        // $HOUR24$ and $MINUTE$ are zero-padded to two digits, while $HOUR12SH$ gives 1 to 12 with
        // no leading zero.
        assertTrue(DateTimeVariables.expandVariables(app, "$HOUR24$:$MINUTE$").matches("\\d\\d:\\d\\d"));
        assertTrue(DateTimeVariables.expandVariables(app, "$HOUR12SH$").matches("[1-9]|1[012]"));
        assertEquals(CalendarFormatter.getDayName(res, now, true), DateTimeVariables.expandVariables(app, "$DAYNAME$"));
        assertEquals(CalendarFormatter.getMonthName(res, now, false), DateTimeVariables.expandVariables(app, "$MONTHNAMESH$"));
        // getFlagsFor ORs one bit per variable found, as the pairs 1|2 and 4|32 show; a name
        // missing its closing "$" is no variable and gives 0.
        assertEquals(1 | 2, DateTimeVariables.getFlagsFor("$HOUR24$:$MINUTE$"));
        assertEquals(4 | 32, DateTimeVariables.getFlagsFor("$DAYNAME$ $BATTERYP$"));
        assertEquals(0, DateTimeVariables.getFlagsFor("$HOUR24"));

        // Before any battery broadcast, the battery percentage expands to -1.
        assertEquals("-1%", DateTimeVariables.expandVariables(app, "$BATTERYP$%"));
        // The expansion reads the sticky battery broadcast: level 45 of scale 50 gives 45 * 100 /
        // 50 = 90 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals("90%", DateTimeVariables.expandVariables(app, "$BATTERYP$%"));
        Bundle noScale = new Bundle();
        noScale.putInt(BatteryManager.EXTRA_LEVEL, 45);
        // Without a scale no percentage can be computed, and percentFromExtras returns -1.
        assertEquals(-1, DateTimeVariables.percentFromExtras(noScale));
    }

    @Test
    public void clickActionsAreStoredAndLabelled() {
        ButtonElement b = new ButtonElement();
        // One action of each kind; the labels show BooleanAction's first argument picking Wi-Fi
        // (0) or Bluetooth (1) and its second picking Toggle (2) or Off (0).
        b.addAction(new BroadcastAction());
        b.addAction(new EditAction());
        b.addAction(new SettingAction(R.string.settings_bt));
        b.addAction(new BooleanAction(0, 2));
        b.addAction(new BooleanAction(1, 0));
        // The app's package is not installed here, so its label falls back to an error text.
        b.addAction(new LoadAppAction(new AppInfo("com.example.clock", "com.example.clock.Main")));
        b.addAction(new TaskAction("Lights off"));
        b.addAction(new ShortcutAction("Call home", "tel:123#Intent;action=android.intent.action.DIAL;end"));
        b.addAction(new AttributeAction("Lamp", "visibleToggle", "on"));
        String[] labels = {
            "Send click broadcast", "Edit this widget", "Settings screen\nBluetooth settings", "Wi-Fi Toggle",
            "Bluetooth Off", "Launch app <error loading label>", "Tasker task\nLights off", "Shortcut\nCall home",
            "Lamp: Visibility On" };

        // The actions are rebuilt from the button's stored form, and each must keep its type and
        // give the same label as before storing.
        ButtonElement back = new ButtonElement(b.toConfig(0));
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], b.getAction(i).getLabel(app));
            assertEquals(labels[i], back.getAction(i).getLabel(app));
            assertEquals(b.getAction(i).getType(), back.getAction(i).getType());
        }

        // an attribute change offers every type its attributes, a switcher's too
        assertEquals("Height Visibility Width", String.join(" ", ZoomElement.getSortedAttrLabels(res, ElementType.AUTO_SWITCHER)));
    }
}
