// Build step: rewrites the support-library AARs (betterpickers, the image slider, the VK SDK) to AndroidX,
// as Gradle's enableJetifier does, from target/aar-files into target/jetified.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        // args[0] must name the target directory, and its aar-files subdirectory must exist,
        // because listFiles returns null for a missing directory and the loop would then throw.
        File target = new File(args[0]);
        File out = new File(target, "jetified");
        out.mkdirs();
        // Builds a single processor from Jetifier's default mapping config and reuses it for every
        // AAR in the loop.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (File aar : new File(target, "aar-files").listFiles()) {
            String name = aar.getName();
            File to = new File(out, name);
            boolean support = name.startsWith("com.code-troopers.betterpickers") || name.startsWith("com.daimajia.slider")
                    || name.startsWith("com.vk.");
            // An output that already exists is skipped, so later runs only transform new AARs;
            // delete a file from jetified to redo it. Files outside the three prefixes are never
            // copied.
            if (support && !to.exists()) {
                processor.transform2(Collections.singleton(new FileMapping(aar, to)), true, false);
            }
        }
    }
}
