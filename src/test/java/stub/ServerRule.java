package stub;

import java.io.File;

import org.junit.rules.ExternalResource;

import stub.server.HospitalServer;

/** Starts the stand-in hospital server for a test and points the app at it (tcmg.server). */
public class ServerRule extends ExternalResource {
    public HospitalServer server;

    @Override
    protected void before() throws Exception {
        server = HospitalServer.start(0, new File("target/stub-server.p12"), "changeit".toCharArray());
        System.setProperty("tcmg.server", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("tcmg.server");
        server.stop();
    }
}
