/*
 * Round-trips one client and one script through TeltaRioSystem's save and load methods and checks
 * that their fields come back. The lists are static and shared, so the test clears them before
 * filling them and again before loading. Without the second clear, the asserts would pass on the
 * objects still held in memory.
 */
package teltario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioScript;
import teltario.android.labtechobjects.TeltaRioSystem;

@RunWith(RobolectricTestRunner.class)
public class StoredListsTest {

    @Test
    public void clientAndScriptListsSurviveSaveAndLoad() {
        Context context = RuntimeEnvironment.getApplication();
        TeltaRioClient client = new TeltaRioClient();
        client.Id = 12;
        // The ampersand and angle brackets in this name must come back unchanged after saving and
        // loading.
        client.Name = "Smith & <Sons>";
        TeltaRioSystem.Clients.clear();
        TeltaRioSystem.Clients.add(client);
        TeltaRioScript script = new TeltaRioScript();
        script.ScriptId = 201;
        script.FolderId = 3;
        script.Name = "Reboot";
        script.Notes = "Restarts the agent";
        // The flag is set to true so that the loaded value can be told apart from a default false.
        script.IsComputerScript = true;
        TeltaRioSystem.Scripts.clear();
        TeltaRioSystem.Scripts.add(script);

        TeltaRioSystem.SaveClientData(context);
        TeltaRioSystem.SaveScriptData(context);
        TeltaRioSystem.Clients.clear();
        TeltaRioSystem.Scripts.clear();
        TeltaRioSystem.LoadClientData(context);
        TeltaRioSystem.LoadScriptData(context);

        // A size of 1 shows that loading added the single saved client and nothing more.
        assertEquals(1, TeltaRioSystem.Clients.size());
        assertEquals(12, TeltaRioSystem.Clients.get(0).Id);
        assertEquals("Smith & <Sons>", TeltaRioSystem.Clients.get(0).Name);
        // The script's Name is set but not compared; only the ids, the notes and the flag are
        // checked.
        TeltaRioScript loaded = TeltaRioSystem.Scripts.get(0);
        assertEquals(201, loaded.ScriptId);
        assertEquals(3, loaded.FolderId);
        assertEquals("Restarts the agent", loaded.Notes);
        assertTrue(loaded.IsComputerScript);
    }
}
