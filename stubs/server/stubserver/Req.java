/* Stand-in server (see StubServer): one request's path and its form and query fields. */
package stubserver;

import java.util.Map;

public class Req {

	public final String path;
	public final Map<String, String> params;

	Req(String path, Map<String, String> params) {
		this.path = path;
		this.params = params;
	}

	/** The field's value; absent, Java's "null" and empty all read as "". */
	public String p(String name) {
		String v = params.get(name);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	/** PAGE, 1-based; 1 when absent. */
	public int page() {
		String v = p("PAGE");
		return v.isEmpty() ? 1 : Integer.parseInt(v);
	}

	/** ROWS, or the given default when absent. */
	public int rows(int def) {
		String v = p("ROWS");
		return v.isEmpty() ? def : Integer.parseInt(v);
	}
}
