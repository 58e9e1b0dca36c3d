/*
 * Runs preInit three times against one config folder. The first run writes the defaults, the
 * second reads edited values, clamped and parsed without the file being rewritten, and the third
 * meets an unknown placement, using the default while the file keeps the bad text.
 */
package jp.welralin.cjkinputbridge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jp.welralin.cjkinputbridge.CjkInputBridgeMod;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImeConfigTest {
    @Test
    void preInitWritesTheDefaultsThenReadsEditedValues(@TempDir Path configFolder) throws IOException {
        CjkInputBridgeMod mod = new CjkInputBridgeMod();
        File suggested = configFolder.resolve("suggested.cfg").toFile();
        Path file = configFolder.resolve("cjkinputbridge.cfg");
        // The config lands beside the suggested file as cjkinputbridge.cfg, which is the file the
        // test reads and edits.
        mod.preInit(new FMLPreInitializationEvent(suggested));
        String written = Files.readString(file);
        for (String entry : List.of(
            "# Enable CJK Input Bridge.", "B:enabled=true", "B:genericCommitFallback=true",
            "B:traceNativeMessages=false", "B:logCommittedText=false", "I:candidateOffsetX=0",
            "I:candidateOffsetY=2", "I:candidateGap=3", "S:candidatePlacement=ABOVE_FIELD")) {
            assertTrue(written.contains(entry), entry);
        }

        String edited = written.replace("candidateOffsetX=0", "candidateOffsetX=500")
            .replace("candidateGap=3", "candidateGap=-5")
            .replace("=ABOVE_FIELD", "= below_caret ");
        Files.writeString(file, edited);
        mod.preInit(new FMLPreInitializationEvent(suggested));
        // 500 comes back as 128 and the gap of -5 as 0, and the placement is read
        // case-insensitively with its spaces trimmed.
        assertEquals(128, ImeConfig.getCandidateOffsetX());
        assertEquals(0, ImeConfig.getCandidateGap());
        assertEquals(ImeConfig.CandidatePlacement.BELOW_CARET, ImeConfig.getCandidatePlacement());
        // Clamped values are used in memory only; the file keeps what the user wrote.
        assertEquals(edited, Files.readString(file));

        Files.writeString(file, written.replace("=ABOVE_FIELD", "=sideways"));
        mod.preInit(new FMLPreInitializationEvent(suggested));
        assertEquals(ImeConfig.CandidatePlacement.ABOVE_FIELD, ImeConfig.getCandidatePlacement());
        assertTrue(Files.readString(file).contains("S:candidatePlacement=sideways"));
    }
}
