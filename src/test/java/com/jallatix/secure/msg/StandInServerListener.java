package com.jallatix.secure.msg;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

import contentserver.ContentServer;

/**
 * Starts the content-server stand-in on the loopback port that server.url names, before the first test.
 */
public class StandInServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        ContentServer.start(Integer.getInteger("stub.port"), new File("stubs/server/data"));
    }
}
