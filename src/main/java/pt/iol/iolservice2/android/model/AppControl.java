package pt.iol.iolservice2.android.model;

/**
 * The app-control answer: the status int of the JSON (0 running, 1 warning, 2 blocked) is read as
 * an AppStatus.
 */
public class AppControl {

	public enum AppStatus {RUNNING, WARNING, BLOCKED}

	private String app;
	private String os;
	private String message;
	private String version;
	private AppStatus appStatus = AppStatus.RUNNING;

	public String getMessage() {
		return message;
	}

	public AppStatus getAppStatus() {
		return appStatus;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAppStatus(int status) {
		this.appStatus = status == 2 ? AppStatus.BLOCKED : status == 1 ? AppStatus.WARNING : AppStatus.RUNNING;
	}
}
