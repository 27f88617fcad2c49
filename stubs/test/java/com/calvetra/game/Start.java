package com.calvetra.game;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The start: the host under Robolectric. Copies the folder named by -Dgames into the app's
 * files/789games, launches CalvetraGameGame as Android does, then runs the command file named by
 * -Dcommands one line at a time as the native side sends them: a line that starts with "{" goes
 * to CalvetraGameGame.callOut36207542CalvetraGame89352758, a line "Class.method [arg]" calls that
 * public static method of com.calvetra.game, as JNI does. The store sells what
 * stubs/store-catalogue.txt lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Path games = Paths.get(System.getProperty("games", "stubs/games"));
        Path into = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("789games");
        try (Stream<Path> files = Files.walk(games)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, into.resolve(games.relativize(file).toString()));
            }
        }
        AndroidHost host = new AndroidHost(new StoreStandIn(RuntimeEnvironment.getApplication(),
                Files.readAllLines(Paths.get("stubs/store-catalogue.txt"))));
        host.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            if (line.startsWith("{")) {
                CalvetraGameGame.callOut36207542CalvetraGame89352758(line);
            } else {
                String[] call = line.split(" ", 2);
                int dot = call[0].lastIndexOf('.');
                Class<?> type = Class.forName("com.calvetra.game." + call[0].substring(0, dot));
                if (call.length == 1) {
                    type.getMethod(call[0].substring(dot + 1)).invoke(null);
                } else {
                    type.getMethod(call[0].substring(dot + 1), String.class).invoke(null, call[1]);
                }
            }
            host.settle();
        }
    }
}
