// Stand-in for the app's backend: one served path, answering a request with the JSON text the app parses.
package standin;

public interface Route {
    String answer(Request request) throws Exception;
}
