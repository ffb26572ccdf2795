// Stand-in for Android's delivery of registered broadcasts: as on a phone, a receiver that an Activity registers
// gets that Activity as the context of onReceive (the app's receivers cast it back to their screen: HomeReceiver,
// GuardStateReceiver, ...). Robolectric's activities share the application's ContextImpl and it hands receivers
// the sender's context, so a receiver that an Activity's code registers goes behind a proxy that passes on
// that Activity. A service started by its action alone is refused only for an app that targets Lollipop or later,
// as on a phone (Robolectric refuses it for every app).
package standin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl {

	@RealObject
	private Context real;
	private final Map<BroadcastReceiver, BroadcastReceiver> proxies = new HashMap<>();

	@Implementation
	@Override
	protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
		final Context to = registrant();
		BroadcastReceiver proxy = receiver == null || to == real ? receiver : new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(to, intent);
			}
		};
		if (receiver != null)
			proxies.put(receiver, proxy);
		return super.registerReceiver(proxy, filter);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver proxy = proxies.remove(receiver);
		super.unregisterReceiver(proxy != null ? proxy : receiver);
	}

	@Override
	protected void validateServiceIntent(Intent service) {
		if (real.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}

	/**
	 * The Activity whose code registers (the nearest on the stack, also through a helper such as UiHelper): the live
	 * instance of its class, one in a lifecycle callback first (androidx.test's ActivityLifecycleMonitor, on the test
	 * class path only, knows them).
	 */
	@SuppressWarnings("unchecked")
	private Context registrant() {
		Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
						.filter(c -> Activity.class.isAssignableFrom(c) && !c.getName().startsWith("android."))
						.findFirst().orElse(null));
		if (caller == null)
			return real;
		try {
			Object monitor = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry")
					.getMethod("getInstance").invoke(null);
			Class<?> stage = Class.forName("androidx.test.runner.lifecycle.Stage");
			Method inStage = monitor.getClass().getMethod("getActivitiesInStage", stage);
			inStage.setAccessible(true);
			for (Object st : stage.getEnumConstants())
				for (Activity a : (Collection<Activity>) inStage.invoke(monitor, st))
					if (caller.isInstance(a))
						return a;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return real;
	}
}
