/*
 * Static holder for the mod's settings, filled by load from a Forge configuration file and read
 * through getters by the client code. load must run before those reads for the file to take
 * effect. Until then, or for any key load does not reach, the field initializers supply the same
 * defaults the file would get. The candidate offsets and gap steer the IME candidate window in
 * scaled GUI pixels, and CandidatePlacement picks its anchor.
 */
package jp.welralin.cjkinputbridge.client;

import java.io.File;
import java.util.Locale;

import net.minecraftforge.common.config.Configuration;

public final class ImeConfig {
    public enum CandidatePlacement {
        ABOVE_FIELD,
        BELOW_CARET;

        /**
         * Parses the placement text leniently. Surrounding spaces are trimmed and case is ignored,
         * so " below_caret " yields BELOW_CARET. Null, or an unknown word such as "left", falls
         * back to ABOVE_FIELD instead of failing.
         */
        public static CandidatePlacement fromConfig(String value) {
            if (value == null) {
                return ABOVE_FIELD;
            }
            try {
                // Locale.ROOT keeps the upper-casing independent of the user's locale, where
                // letters such as i can map differently.
                return CandidatePlacement.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                return ABOVE_FIELD;
            }
        }
    }

    private static boolean enabled = true;
    private static boolean genericCommitFallback = true;
    private static boolean traceNativeMessages;
    private static boolean logCommittedText;
    private static int candidateOffsetX = 0;
    private static int candidateOffsetY = 2;
    private static int candidateGap = 3;
    private static CandidatePlacement candidatePlacement = CandidatePlacement.ABOVE_FIELD;

    private ImeConfig() {
    }

    public static void load(File file) {
        Configuration config = new Configuration(file);
        try {
            // Each getter call creates its key with the default and comment when the key is
            // absent, which marks the configuration as changed.
            config.load();
            enabled = config.getBoolean(
                "enabled",
                "general",
                true,
                "Enable CJK Input Bridge."
            );
            genericCommitFallback = config.getBoolean(
                "genericCommitFallback",
                "general",
                true,
                "Inject committed IME text into GuiScreen.keyTyped when no GuiTextField is active."
            );
            traceNativeMessages = config.getBoolean(
                "traceNativeMessages",
                "general",
                false,
                "Log native IME message types without text content."
            );
            logCommittedText = config.getBoolean(
                "logCommittedText",
                "general",
                false,
                "Log committed text. Keep disabled for normal use."
            );
            // Forge clamps the stored value to the given range, so 200 in the file reads as 128
            // and -300 reads as -128.
            candidateOffsetX = config.getInt(
                "candidateOffsetX",
                "general",
                0,
                -128,
                128,
                "Horizontal candidate window offset in scaled GUI pixels."
            );
            candidateOffsetY = config.getInt(
                "candidateOffsetY",
                "general",
                2,
                -128,
                128,
                "Vertical candidate window offset in scaled GUI pixels."
            );
            // The gap's range starts at 0, so it cannot be negative.
            candidateGap = config.getInt(
                "candidateGap",
                "general",
                3,
                0,
                128,
                "Gap between the input field and the candidate window in scaled GUI pixels."
            );
            candidatePlacement = CandidatePlacement.fromConfig(config.getString(
                "candidatePlacement",
                "general",
                "ABOVE_FIELD",
                "Candidate window placement: ABOVE_FIELD or BELOW_CARET."
            ));
        } finally {
            // Saving in finally writes newly added defaults even if reading a later key throws. An
            // unchanged file is not rewritten.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isGenericCommitFallback() {
        return genericCommitFallback;
    }

    public static boolean isTraceNativeMessages() {
        return traceNativeMessages;
    }

    public static boolean isLogCommittedText() {
        return logCommittedText;
    }

    public static int getCandidateOffsetX() {
        return candidateOffsetX;
    }

    public static int getCandidateOffsetY() {
        return candidateOffsetY;
    }

    public static int getCandidateGap() {
        return candidateGap;
    }

    public static CandidatePlacement getCandidatePlacement() {
        return candidatePlacement;
    }
}
