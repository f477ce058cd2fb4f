package stubs;

/** SKELETON */
public class OperatorServer {
	/** Starts the provisioning and balance server on 127.0.0.1:8085 unless it runs already. */
	public static void start() {
	}
}
