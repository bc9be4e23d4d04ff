// Stand-in for the app's backend: one served path, answering a request with the JSON text the app parses (null: the
// resource is missing, HTTP 404).
package standin;

public interface Route {
    String answer(Request request) throws Exception;
}
