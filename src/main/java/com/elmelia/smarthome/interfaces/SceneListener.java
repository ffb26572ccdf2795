/*
 * Extends the SDK connection listener with int result callbacks for listing scenes, adding a scene
 * and executing a scene.
 */
package com.elmelia.smarthome.interfaces;

import com.torvato.smarthomesdk.IHomeConntectListener;

public interface SceneListener extends IHomeConntectListener {

		public void getScenesListResult(int result);
		public void addSceneResult(int result);

		public void executeSceneResult(int result);
}
