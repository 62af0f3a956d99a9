/*
 * Robolectric tests check SplendidCommandAgentService's binder: onBind returns one shared stub,
 * and doCommand runs a named display tool and logs its output under the service's tag. Calls sent
 * through the proxy and Binder transactions reach the same code, while other commands, and empty
 * or null ones, run nothing and log nothing. Logs are read back through ShadowLog.
 */
package com.teltario.splendidcommandagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplendidCommandAgentServiceTest {
    /**
     * Expected reply to INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.teltario.splendidcommandagent.ISplendidCommandAgentService";

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The service is created but never started, because the tests call onBind directly.
     */
    private final SplendidCommandAgentService service =
            Robolectric.buildService(SplendidCommandAgentService.class).create().get();

    private ISplendidCommandAgentService bind() {
        // The stub returns itself from asInterface, as the first test checks, so calls made
        // through it skip parceling.
        return ISplendidCommandAgentServiceStub.asInterface(service.onBind(new Intent()));
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("SplendidCommandAgentService").stream()
                .map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void everyClientGetsTheSameBinderWhichIsItsOwnInterface() {
        IBinder first = service.onBind(new Intent());
        assertSame(first, service.onBind(new Intent()));
        assertSame(first, ISplendidCommandAgentServiceStub.asInterface(first));
    }

    @Test
    public void runsDisplayToolsAndLogsTheirResult() throws Exception {
        // Each logged result is the tool's output after a "result :" prefix.
        bind().doCommand("HSVSetting 12 34 56");
        assertEquals(List.of("result :HSVSetting set 12 34 56"), logs());

        // When the tool is run without arguments, the logs must include an abnormal-exit line.
        bind().doCommand("DisplayColorSetting");
        assertTrue(logs().contains("abnormally exit!"));
    }

    @Test
    public void remoteCallThroughTheProxyRunsTheTool() throws Exception {
        IBinder binder = service.onBind(new Intent());
        // The proxy sends the call as a parceled transaction, unlike the direct calls above.
        new ISplendidCommandAgentServiceProxy(binder).doCommand("GammaSetting 2.2");
        assertEquals(List.of("result :GammaSetting set 2.2"), logs());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
        // The reply must be rewound before reading, or readString would start past the written
        // data.
        reply.setDataPosition(0);
        assertEquals(DESCRIPTOR, reply.readString());
    }

    @Test
    public void refusesOtherAndEmptyCommands() throws Exception {
        File file = new File(folder.getRoot(), "made");
        // If touch ran, the file would exist, so its absence shows that the command was refused.
        bind().doCommand("touch " + file.getPath());
        bind().doCommand("");
        bind().doCommand(null);
        assertFalse(file.exists());
        assertEquals(List.of(), logs());
    }
}
