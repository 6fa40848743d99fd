import com.solravia.CallController;

// Does what the call-test app does: saves the device log to call.txt, prints the test's call state, deletes call.txt.
public class CallCheck {

	public static void main(String[] args) throws InterruptedException {
		CallController.CallUpdate();
		// CallUpdate can return before call.txt is written; this gives it time.
		Thread.sleep(1000);
		System.out.println(CallController.ReadCallstate(args[0], args[1]));
		new CallController.delRunnable().run();
	}
}
