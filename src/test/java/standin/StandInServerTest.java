package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StandInServerTest {
    private static final String FEED = "/wendaapp/v1/recommend/feed/";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedPagesByBehotTimeInTheShapeTheFeedParserReads() throws Exception {
        JsonObject first = post(FEED, "category=answer_feed&min_behot_time=0&count=3");
        assertEquals(0, first.get("err_no").getAsInt());
        assertEquals(1, first.getAsJsonObject("data").get("has_more").getAsInt());
        JsonArray cells = first.getAsJsonObject("data").getAsJsonArray("data");
        assertEquals(3, cells.size());
        long newest = cells.get(0).getAsJsonObject().get("behot_time").getAsLong();
        long oldest = checkCells(cells, Long.MAX_VALUE);

        JsonObject more = post(FEED, "category=answer_feed&max_behot_time=" + oldest + "&count=3");
        checkCells(more.getAsJsonObject("data").getAsJsonArray("data"), oldest);

        Store.Question question = server.store.questions.values().iterator().next();
        Store.Answer answer = server.store.addAnswer(question.userId, question.id, "A new answer.");
        JsonArray fresh = post(FEED, "category=answer_feed&min_behot_time=" + newest).getAsJsonObject("data").getAsJsonArray("data");
        assertEquals(1, fresh.size());
        assertEquals(answer.id, fresh.get(0).getAsJsonObject().getAsJsonObject("answer_cell").getAsJsonObject("answer").get("ansid").getAsString());
    }

    // every cell older than the one before it, with the nesting FeedCellUtils.buildDisplayList reads
    private static long checkCells(JsonArray cells, long before) {
        for (JsonElement element : cells) {
            JsonObject cell = element.getAsJsonObject();
            long behotTime = cell.get("behot_time").getAsLong();
            assertTrue(behotTime < before);
            before = behotTime;
            assertTrue(cell.get("cell_id").getAsLong() > 0);
            if (cell.get("cell_type").getAsInt() == 36) {
                JsonObject answerCell = cell.getAsJsonObject("answer_cell");
                assertTrue(answerCell.getAsJsonObject("answer").get("ansid").getAsLong() > 0);
                assertTrue(answerCell.getAsJsonObject("answer").getAsJsonObject("user").has("uname"));
                assertTrue(answerCell.getAsJsonObject("question").has("title"));
                assertTrue(answerCell.getAsJsonObject("extra").getAsJsonObject("wenda_image").get("three_image_list").isJsonArray());
            } else {
                assertEquals(256, cell.get("cell_type").getAsInt());
                JsonObject questionCell = cell.getAsJsonObject("question_cell");
                assertTrue(questionCell.getAsJsonObject("question").has("qid"));
                assertTrue(questionCell.getAsJsonObject("extra_image").get("three_image_list").isJsonArray());
            }
        }
        return before;
    }

    private JsonObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }
}
