// Stand-in for the app's REST backend (not an outside library): an error the backend answers with
// a non-2xx status and {"error": message}.
package stubs.backend;

public class ApiException extends RuntimeException {

	final int status;

	public ApiException(int status, String message) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
