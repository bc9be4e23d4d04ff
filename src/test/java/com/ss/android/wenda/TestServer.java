package com.ss.android.wenda;

import java.io.IOException;

import standin.StandInServer;
import standin.Store;

// The stand-in server a test's requests go to: the app reads its address from the wenda.server property.
public final class TestServer {
    private TestServer() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        return server;
    }

    public static void stop(StandInServer server) {
        System.clearProperty("wenda.server");
        server.stop();
    }

    // the seeded question whose title starts so (the last such, as the store lists them)
    public static Store.Question question(StandInServer server, String titleStart) {
        Store.Question found = null;
        for (Store.Question question : server.store.questions.values()) {
            if (question.title.startsWith(titleStart)) {
                found = question;
            }
        }
        return found;
    }

    // a seeded answer to the question whose title starts so (the last such)
    public static Store.Answer answerTo(StandInServer server, String titleStart) {
        Store.Answer found = null;
        for (Store.Answer candidate : server.store.answers.values()) {
            if (server.store.questions.get(candidate.questionId).title.startsWith(titleStart)) {
                found = candidate;
            }
        }
        return found;
    }
}
