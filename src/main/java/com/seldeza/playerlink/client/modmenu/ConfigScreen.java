/*
 * Settings window that edits a private copy of the config through reflection on its public fields,
 * and writes that copy back only when Save is pressed. The init method sizes a centered panel,
 * builds the rows of the current tab, adds Cancel and Save buttons, and creates one text field
 * widget per text row. Rows are laid out once in content coordinates and then shifted by scrollY
 * at draw, click and scroll time, so those places repeat the same row-to-screen arithmetic. The
 * chosen tab lives in a static field, so it carries over to the next instance of this screen.
 */
package com.seldeza.playerlink.client.modmenu;

import com.seldeza.playerlink.client.Config;
import com.seldeza.playerlink.client.ConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Tabbed, scrollable settings window. Edits a copy of the config;
 * clicking Save applies it.
 */
@Environment(EnvType.CLIENT)
public class ConfigScreen extends class_437 {

    private final class_437 parent;
    /**
     * Toggles and text fields write only into this copy, so leaving through Cancel discards every
     * edit.
     */
    private final Config working;

    // ---- Tab state (persists across open/close) ----
    private static int lastTab = 0;
    /**
     * The array index is the tab number used by the switch in buildRows and by the sidebar hit
     * test, so the order must stay aligned with both.
     */
    private static final String[] TABS = {"General", "Sharing", "Privacy", "Map & HUD", "Menu"};

    // ---- Layout (computed in init) ----
    private int panelW, panelH, panelX, panelY;
    private final int sidebarW = 150;
    private int contentX, contentY, contentW, contentH;
    /**
     * These heights are shared by layoutRows, the visibility tests in positionFields and the two
     * input handlers, and card drawing.
     */
    private static final int ROW_H = 44;
    private static final int SEC_H = 26;
    private static final int TOGGLE_W = 36;
    private static final int TOGGLE_H = 18;
    private static final int FIELD_W = 130;
    private static final int FIELD_H = 18;

    /**
     * Scroll offset in pixels, kept within 0..maxScroll by layoutRows and the scroll handler.
     */
    private double scrollY = 0;
    private double maxScroll = 0;

    /**
     * Holds the rows of the current tab only; buildRows clears and refills it.
     */
    private final List<Row> rows = new ArrayList<>();

    // ---- Colors ----
    private static final int C_DIM_OVERLAY = 0xAA000000;
    private static final int C_DIM_OVERLAY_GLASS = 0x44000000;
    private static final int C_PANEL_BG = 0xF21C1C1E;
    private static final int C_PANEL_BG_GLASS = 0x551C1C1E;
    private static final int C_PANEL_BORDER = 0x44FFFFFF;
    private static final int C_PANEL_BORDER_GLASS = 0x66FFFFFF;
    private static final int C_CARD_BG = 0xFF2C2C2E;
    private static final int C_CARD_BG_GLASS = 0x77000000;
    private static final int C_TAB_SELECT = 0xFF3A3A3C;
    private static final int C_TAB_HOVER = 0x55FFFFFF;
    private static final int C_TEXT = 0xFFF2F2F2;
    private static final int C_LABEL = 0xFFEAEAEA;
    private static final int C_DIM = 0xFF8E8E93;
    private static final int C_DESC = 0xFF98989D;
    private static final int C_GREEN = 0xFF30D158;
    private static final int C_TOGGLE_OFF = 0xFF48484A;
    private static final int C_KNOB = 0xFFFFFFFF;
    private static final int C_DIVIDER = 0x33FFFFFF;
    private static final int C_TITLE = 0xFFFFFFFF;
    private static final int C_INPUT_BG = 0xFF1C1C1E;

    public ConfigScreen(class_437 parent) {
        this(parent, ConfigManager.get());
    }

    /**
     * Copies initial so nothing changes until Save; the one-argument constructor passes the
     * current config.
     */
    public ConfigScreen(class_437 parent, Config initial) {
        super(class_2561.method_43470("Player Link Settings"));
        this.parent = parent;
        this.working = initial.copy();
    }

    @Override
    protected void method_25426() {
        // Centered modal, ~620x400 (clamped to screen).
        panelW = Math.min(620, field_22789 - 40);
        panelH = Math.min(400, field_22790 - 40);
        panelX = (field_22789 - panelW) / 2;
        panelY = (field_22790 - panelH) / 2;

        // With a 620x400 panel the content area is 446 wide (620 - 150 - 24) and 300 tall (400 -
        // 56 - 44), leaving room for the title above and the buttons below.
        contentX = panelX + sidebarW + 8;
        contentY = panelY + 56;
        contentW = panelW - sidebarW - 24;
        contentH = panelH - 56 - 44;

        // Rows are built only after the content box is known, because layoutRows uses contentH for
        // maxScroll and positionFields uses contentX and contentY.
        buildRows();

        // Cancel / Save buttons bottom-right of panel.
        int btnW = 80, btnH = 20;
        // Save's right edge sits 12px in from the panel edge and Cancel ends 8px to its left, both
        // 30px above the panel bottom.
        int by = panelY + panelH - 30;
        // Cancel only returns to the parent, so the working copy is dropped unapplied.
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(panelX + panelW - btnW * 2 - 20, by, btnW, btnH).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> {
            // Link data isn't editable in this menu, so keep the live values
            // instead of the ones in the working copy.
            working.linkedPlayers = ConfigManager.get().linkedPlayers;
            working.linkKeys = ConfigManager.get().linkKeys;
            ConfigManager.apply(working);
            method_25419();
        }).method_46434(panelX + panelW - btnW - 12, by, btnW, btnH).method_46431());
    }

    private void buildRows() {
        rows.clear();
        // There is no default branch, so a lastTab outside 0..4 yields an empty row list.
        switch (lastTab) {
            case 0 -> buildGeneral();
            case 1 -> buildSharing();
            case 2 -> buildPrivacy();
            case 3 -> buildMapHud();
            case 4 -> buildMenu();
        }
        layoutRows();
    }

    private void buildGeneral() {
        section("General");
        bool("Enable mod", "enabled", "Master toggle for the entire mod");
        bool("Debug logging", "debugLogging", "Log handshake / transport to the console");
        section("Sounds");
        bool("Sound on request", "soundOnRequest", "Play a sound when someone requests a link");
        bool("Sound on link", "soundOnLink", "Play a sound when a link is established");
    }

    private void buildSharing() {
        section("Transport");
        text("Whisper command", "whisperCommand", "Your server's private-message command (msg / w / tell / pm)");
        section("Update rate");
        text("Update interval (ms)", "posIntervalMs", "Minimum spacing between position updates");
        text("Min move (blocks)", "posMinMoveBlocks", "Only resend after moving at least this far");
        text("Heartbeat (ms)", "heartbeatMs", "Always resend at least this often, even when still");
        text("Stale after (ms)", "staleMs", "Mark a position 'stale' if not updated within this");
    }

    private void buildPrivacy() {
        section("Encryption");
        bool("Encrypt coordinates", "encryptPositions", "End-to-end encrypt positions (key agreed at link time)");
        section("Auto-accept");
        bool("Auto-accept all", "autoAccept", "Accept every incoming link request automatically");
        text("Auto-accept list", "autoAcceptList", "Comma-separated names to auto-accept from");
    }

    private void buildMapHud() {
        section("Xaero map");
        bool("World Map heads", "worldMapHeads", "Show linked players on Xaero's World Map");
        bool("Minimap heads", "minimapHeads", "Show linked players on Xaero's Minimap");
        section("On-screen tracker");
        bool("Enable tracker", "hudEnabled", "Always-on list of linked players");
        text("Tracker X", "hudX", "Left offset in pixels");
        text("Tracker Y", "hudY", "Top offset in pixels");
        bool("Show distance", "hudShowDistance", "Show distance to each player");
        bool("Show direction", "hudShowDirection", "Show a direction arrow");
        bool("Show stale", "hudShowStale", "Keep showing players whose position is stale");
    }

    private void buildMenu() {
        section("Appearance");
        bool("Translucent UI", "translucentUI", "Liquid-glass effect on this config menu");
    }

    private void section(String title) { rows.add(new Row(Row.Kind.SECTION, title, null, null)); }
    private void bool(String label, String fieldName, String tip) { rows.add(new Row(Row.Kind.BOOL, label, fieldName, tip)); }

    private void text(String label, String fieldName, String tip) {
        Row r = new Row(Row.Kind.TEXT, label, fieldName, tip);
        // create an input field widget bound to the config field
        try {
            // Values are looked up by name through reflection, so the names passed to text and
            // bool must match public Config fields exactly.
            Field f = Config.class.getField(fieldName);
            Object v = f.get(working);
            String s;
            // List values are shown joined by ", ", so a list [x, y] appears as "x, y"; writeField
            // splits that text back on commas.
            if (v instanceof List<?> list) {
                StringBuilder sb = new StringBuilder();
                for (Object o : list) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(String.valueOf(o));
                }
                s = sb.toString();
            } else {
                s = String.valueOf(v);
            }
            class_342 tf = new class_342(field_22793, 0, 0, FIELD_W, FIELD_H, class_2561.method_43470(label));
            tf.method_1880(512);
            tf.method_1852(s);
            tf.method_1868(0xFFFFFFFF);
            // Each change to the text writes straight into working, so intermediate text is parsed
            // on every edit.
            tf.method_1863(nv -> writeField(fieldName, nv));
            r.field = tf;
            method_37063(tf);
        } catch (Exception ignored) {}
        rows.add(r);
    }

    /**
     * Rows are stacked from y=0 in content coordinates. The Map & HUD tab has 2 sections and 8
     * rows, so 2*26 + 8*44 = 404. With contentH 300, that gives maxScroll 104.
     */
    private void layoutRows() {
        int y = 0;
        for (Row r : rows) {
            r.y = y;
            r.h = heightFor(r.kind);
            y += r.h;
        }
        // Clamping here keeps the offset inside the new range when the content or the window has
        // become smaller.
        maxScroll = Math.max(0, y - contentH);
        if (scrollY > maxScroll) scrollY = maxScroll;
        positionFields();
    }

    private int heightFor(Row.Kind kind) {
        return switch (kind) {
            case SECTION -> SEC_H;
            case BOOL, TEXT -> ROW_H;
        };
    }

    private void positionFields() {
        for (Row r : rows) {
            if (r.field == null) continue;
            // Converts the row to screen space: contentY 100, r.y 88 and scrollY 50 give 138, so
            // the field sits at y 148.
            int rowAbsY = contentY + r.y - (int) scrollY;
            int fy = rowAbsY + 10;
            // The widget is placed 8px from the content's right edge, which leaves a 2px margin on
            // each side inside the 134px input background that the render pass starts 10px in.
            int fx = contentX + contentW - FIELD_W - 8;
            r.field.method_48229(fx, fy);
            // A row counts as visible while any part of its 44px overlaps the content box; both
            // widget flags take this result, so fields of rows scrolled fully out of the box are
            // switched off.
            boolean visible = rowAbsY + ROW_H > contentY && rowAbsY < contentY + contentH;
            r.field.field_22764 = visible;
            r.field.field_22763 = visible;
        }
    }

    private boolean readBool(String name) {
        // Any reflection failure, such as a missing or non-boolean field, reads as false, so the
        // toggle shows off.
        try { return Config.class.getField(name).getBoolean(working); } catch (Exception e) { return false; }
    }

    private void toggleBool(String name) {
        // On failure the value stays unchanged, though the caller still treats the click as
        // handled.
        try { Field f = Config.class.getField(name); f.setBoolean(working, !f.getBoolean(working)); }
        catch (Exception ignored) {}
    }

    private void writeField(String fieldName, String text) {
        try {
            Field f = Config.class.getField(fieldName);
            Class<?> t = f.getType();
            // Numeric text that does not parse keeps the current value: typing "12a" into an int
            // field leaves the old number in place while the widget still shows "12a".
            if (t == int.class) f.setInt(working, parseIntSafe(text, f.getInt(working)));
            else if (t == long.class) f.setLong(working, parseLongSafe(text, f.getLong(working)));
            else if (t == double.class) f.setDouble(working, parseDoubleSafe(text, f.getDouble(working)));
            else if (t == float.class) f.setFloat(working, parseFloatSafe(text, f.getFloat(working)));
            else if (t == String.class) f.set(working, text);
            else if (List.class.isAssignableFrom(t)) {
                // Text "a, ,b" becomes [a, b], and empty text gives an empty list; field types not
                // checked above are left untouched.
                List<String> out = new ArrayList<>();
                for (String s : text.split(",")) { String v = s.trim(); if (!v.isEmpty()) out.add(v); }
                f.set(working, out);
            }
        } catch (Exception e) {}
    }

    /**
     * Each parser trims first and returns the fallback d on any exception, including a null s.
     */
    private int parseIntSafe(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
    private long parseLongSafe(String s, long d) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return d; } }
    private double parseDoubleSafe(String s, double d) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return d; } }
    private float parseFloatSafe(String s, float d) { try { return Float.parseFloat(s.trim()); } catch (Exception e) { return d; } }

    // --------------- Input ---------------

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798();
        double my = click.comp_4799();

        // sidebar tab buttons
        int ty = panelY + 24;
        int tx = panelX + 12;
        int tw = sidebarW - 16;
        int th = 28;
        for (int i = 0; i < TABS.length; i++) {
            int yy = ty + i * (th + 4);
            if (mx >= tx && mx <= tx + tw && my >= yy && my <= yy + th) {
                // Clicking the open tab is consumed with no change. buildRows is reached only from
                // method_25426, so after resetting the scroll this screen is set again on the
                // client rather than rebuilt in place.
                if (lastTab != i) {
                    lastTab = i;
                    scrollY = 0;
                    class_310.method_1551().method_1507(this);
                }
                return true;
            }
        }

        // content toggle clicks
        if (mx >= contentX && mx <= contentX + contentW && my >= contentY && my <= contentY + contentH) {
            for (Row r : rows) {
                int rowAbsY = contentY + r.y - (int) scrollY;
                // Rows fully outside the content box are skipped before hit testing.
                if (rowAbsY + r.h < contentY || rowAbsY > contentY + contentH) continue;
                if (r.kind == Row.Kind.BOOL) {
                    // The toggle hit box is 36x18, running from 44px to 8px short of the content's
                    // right edge and starting 10px below the row top, matching where drawToggle
                    // draws it.
                    int tgX = contentX + contentW - TOGGLE_W - 8;
                    int tgY = rowAbsY + 10;
                    if (mx >= tgX && mx <= tgX + TOGGLE_W && my >= tgY && my <= tgY + TOGGLE_H) {
                        toggleBool(r.fieldName);
                        return true;
                    }
                }
            }
        }

        // Clicks that hit no tab or toggle go to the superclass handler.
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mx, double my, double hAmt, double vAmt) {
        if (mx >= contentX && mx <= contentX + contentW && my >= contentY && my <= contentY + contentH) {
            // Only scrolling over the content box moves it; each unit of vAmt is 18px, and
            // positive vAmt scrolls toward the top.
            scrollY -= vAmt * 18;
            if (scrollY < 0) scrollY = 0;
            if (scrollY > maxScroll) scrollY = maxScroll;
            // Field widgets hold absolute positions, so they must be moved again whenever scrollY
            // changes.
            positionFields();
            return true;
        }
        return super.method_25401(mx, my, hAmt, vAmt);
    }

    // --------------- Rendering ---------------

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        super.method_25420(ctx, mx, my, delta);

        // Reads the working copy, so flipping Translucent UI changes the look before Save.
        boolean glass = working.translucentUI;
        int dimColor = glass ? C_DIM_OVERLAY_GLASS : C_DIM_OVERLAY;
        int panelBg = glass ? C_PANEL_BG_GLASS : C_PANEL_BG;
        int panelBorder = glass ? C_PANEL_BORDER_GLASS : C_PANEL_BORDER;

        // dim layer (whole screen)
        ctx.method_25294(0, 0, field_22789, field_22790, dimColor);

        // panel bg
        drawRoundRect(ctx, panelX, panelY, panelX + panelW, panelY + panelH, 12, panelBg);
        drawRoundRectOutline(ctx, panelX, panelY, panelX + panelW, panelY + panelH, 12, panelBorder);

        // sidebar
        int ty = panelY + 24;
        int tx = panelX + 12;
        int tw = sidebarW - 16;
        int th = 28;
        for (int i = 0; i < TABS.length; i++) {
            int yy = ty + i * (th + 4);
            boolean selected = i == lastTab;
            boolean hover = mx >= tx && mx <= tx + tw && my >= yy && my <= yy + th;
            if (selected) {
                drawRoundRect(ctx, tx, yy, tx + tw, yy + th, 8, C_TAB_SELECT);
            } else if (hover) {
                drawRoundRect(ctx, tx, yy, tx + tw, yy + th, 8, C_TAB_HOVER);
            }
            int tcol = selected ? C_TEXT : C_LABEL;
            // (th - 8) / 2 places the 8px-tall label 10px down, centering it in the 28px tab.
            ctx.method_51433(field_22793, TABS[i], tx + 14, yy + (th - 8) / 2, tcol, false);
        }

        // divider between sidebar and content
        ctx.method_25294(panelX + sidebarW, panelY + 14, panelX + sidebarW + 1, panelY + panelH - 14, C_DIVIDER);

        // content title
        ctx.method_51433(field_22793, TABS[lastTab], contentX, panelY + 26, C_TITLE, false);

        // visible row rendering + clip to content area
        ctx.method_44379(contentX - 2, contentY, contentX + contentW + 8, contentY + contentH);
        // Rows are drawn inside the clip set just above, which reaches 2px left and 8px right of
        // the content box; the call after the loop closes it and must stay paired with it.
        for (Row r : rows) {
            int rowAbsY = contentY + r.y - (int) scrollY;
            if (rowAbsY + r.h < contentY || rowAbsY > contentY + contentH) continue;
            switch (r.kind) {
                // Section titles are uppercased with Locale.ROOT, so the result does not depend on
                // the user's locale; the text sits 14px below the row top.
                case SECTION -> ctx.method_51433(field_22793, r.label.toUpperCase(Locale.ROOT), contentX + 4, rowAbsY + SEC_H - 12, C_DIM, false);
                case BOOL -> drawCardWithLabel(ctx, r, rowAbsY, () -> {
                    int tgX = contentX + contentW - TOGGLE_W - 8;
                    int tgY = rowAbsY + 10;
                    drawToggle(ctx, tgX, tgY, readBool(r.fieldName));
                });
                // Only the background behind the field is drawn here; the field widget itself is
                // not drawn in this loop.
                case TEXT -> drawCardWithLabel(ctx, r, rowAbsY, () -> {
                    // background behind the text field widget
                    int fx = contentX + contentW - FIELD_W - 10;
                    int fy = rowAbsY + 10 - 1;
                    drawRoundRect(ctx, fx, fy, fx + FIELD_W + 4, fy + FIELD_H + 2, 4, C_INPUT_BG);
                });
            }
        }
        ctx.method_44380();
    }

    private void drawCardWithLabel(class_332 ctx, Row r, int rowAbsY, Drawer extra) {
        int cardBg = working.translucentUI ? C_CARD_BG_GLASS : C_CARD_BG;
        // Cards are ROW_H - 6 = 38px tall, leaving a 6px gap before the next 44px row.
        drawRoundRect(ctx, contentX, rowAbsY, contentX + contentW, rowAbsY + ROW_H - 6, 8, cardBg);
        ctx.method_51433(field_22793, r.label, contentX + 12, rowAbsY + 8, C_TEXT, false);
        // The label sits 8px and the tooltip 22px below the card top, and an empty tooltip draws
        // nothing.
        if (r.tooltip != null && !r.tooltip.isEmpty()) {
            ctx.method_51433(field_22793, r.tooltip, contentX + 12, rowAbsY + 22, C_DESC, false);
        }
        // Runs last so the toggle or input background is drawn over the card.
        extra.draw();
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);
        // scrollbar (only if needed)
        if (maxScroll > 0) {
            int sbX = contentX + contentW + 4;
            int sbY = contentY;
            int sbH = contentH;
            ctx.method_25294(sbX, sbY, sbX + 3, sbY + sbH, C_DIVIDER);
            // The thumb is proportional to the visible share, with a 20px minimum. For sbH 300 and
            // maxScroll 104, 300*300/404 gives 222.
            int thumbH = (int) Math.max(20, sbH * (sbH / (double) (sbH + maxScroll)));
            // The thumb travels over sbH - thumbH. In that example it moves from 0 to 78px as
            // scrollY goes from 0 to 104.
            int thumbY = sbY + (int) ((sbH - thumbH) * (scrollY / maxScroll));
            ctx.method_25294(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xCCFFFFFF);
        }
    }

    private void drawToggle(class_332 ctx, int x, int y, boolean on) {
        int bg = on ? C_GREEN : C_TOGGLE_OFF;
        // A radius of TOGGLE_H / 2 = 9 makes the ends of the 18px track fully round.
        drawRoundRect(ctx, x, y, x + TOGGLE_W, y + TOGGLE_H, TOGGLE_H / 2, bg);
        // knobR 7 gives a 14px knob with a 2px margin; when on it sits at x + 20, when off at x +
        // 2.
        int knobR = TOGGLE_H / 2 - 2;
        int knobX = on ? (x + TOGGLE_W - 2 - knobR * 2) : (x + 2);
        int knobY = y + 2;
        drawRoundRect(ctx, knobX, knobY, knobX + knobR * 2, knobY + knobR * 2, knobR, C_KNOB);
    }

    private void drawRoundRect(class_332 ctx, int x1, int y1, int x2, int y2, int r, int color) {
        // A radius of zero or less falls back to a plain rectangle.
        if (r <= 0) { ctx.method_25294(x1, y1, x2, y2, color); return; }
        // A full-height center strip and two side strips between the corners cover all but the
        // four corners, which the loop fills row by row.
        ctx.method_25294(x1 + r, y1, x2 - r, y2, color);
        ctx.method_25294(x1, y1 + r, x1 + r, y2 - r, color);
        ctx.method_25294(x2 - r, y1 + r, x2, y2 - r, color);
        for (int i = 0; i < r; i++) {
            // dy is the row's distance from the corner's inner edge and dx the circle's half-width
            // there; for r = 3 the corner rows are 2, 3 and 3 pixels wide from the outer edge in.
            int dy = r - 1 - i;
            int dx = (int) Math.round(Math.sqrt(r * r - dy * dy));
            ctx.method_25294(x1 + r - dx, y1 + i, x1 + r, y1 + i + 1, color);
            ctx.method_25294(x2 - r, y1 + i, x2 - r + dx, y1 + i + 1, color);
            ctx.method_25294(x1 + r - dx, y2 - i - 1, x1 + r, y2 - i, color);
            ctx.method_25294(x2 - r, y2 - i - 1, x2 - r + dx, y2 - i, color);
        }
    }

    private void drawRoundRectOutline(class_332 ctx, int x1, int y1, int x2, int y2, int r, int color) {
        // Outline: 4 straight edges + corner rings of width 1.
        ctx.method_25294(x1 + r, y1, x2 - r, y1 + 1, color);
        ctx.method_25294(x1 + r, y2 - 1, x2 - r, y2, color);
        ctx.method_25294(x1, y1 + r, x1 + 1, y2 - r, color);
        ctx.method_25294(x2 - 1, y1 + r, x2, y2 - r, color);
        for (int i = 0; i < r; i++) {
            int dy = r - 1 - i;
            int dx = (int) Math.round(Math.sqrt(r * r - dy * dy));
            // first row spans the full arc width, later rows only the step from the previous row
            if (i == 0) {
                ctx.method_25294(x1 + r - dx, y1 + i, x1 + r, y1 + i + 1, color);
                ctx.method_25294(x2 - r, y1 + i, x2 - r + dx, y1 + i + 1, color);
                ctx.method_25294(x1 + r - dx, y2 - i - 1, x1 + r, y2 - i, color);
                ctx.method_25294(x2 - r, y2 - i - 1, x2 - r + dx, y2 - i, color);
            } else {
                // The extra pixel past the previous row's edge joins the steps so the 1px ring has
                // no gaps; for r = 3, row 1 runs from dx 3 to dxPrev 2 and covers 2 pixels on each
                // side.
                int dxPrev = (int) Math.round(Math.sqrt(r * r - (dy + 1) * (dy + 1)));
                ctx.method_25294(x1 + r - dx, y1 + i, x1 + r - dxPrev + 1, y1 + i + 1, color);
                ctx.method_25294(x2 - r + dxPrev - 1, y1 + i, x2 - r + dx, y1 + i + 1, color);
                ctx.method_25294(x1 + r - dx, y2 - i - 1, x1 + r - dxPrev + 1, y2 - i, color);
                ctx.method_25294(x2 - r + dxPrev - 1, y2 - i - 1, x2 - r + dx, y2 - i, color);
            }
        }
    }

    // --------------- Helpers ---------------

    public void method_25419() { class_310.method_1551().method_1507(parent); }

    /**
     * Callback run by drawCardWithLabel after the card and text, used to add the toggle or the
     * input background.
     */
    @Environment(EnvType.CLIENT)
    private interface Drawer { void draw(); }

    @Environment(EnvType.CLIENT)
    private static class Row {
        /**
         * Kind picks the row height in heightFor, the drawing in method_25420 and whether clicks
         * can toggle the row.
         */
        enum Kind { SECTION, BOOL, TEXT }
        Kind kind; String label; String tooltip; String fieldName;
        /**
         * y and h are set by layoutRows in content coordinates; field is non-null only for TEXT
         * rows whose config field was found.
         */
        int y, h; class_342 field;
        Row(Kind kind, String label, String fieldName, String tooltip) {
            this.kind = kind; this.label = label; this.fieldName = fieldName; this.tooltip = tooltip;
        }
    }
}
