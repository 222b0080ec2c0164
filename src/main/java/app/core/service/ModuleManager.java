package app.core.service;

/**
 * Remembers the module that the screens show.
 */
public class ModuleManager {
	public long currentModuleId;

	public void setCurrentModule(long moduleId) {
		this.currentModuleId = moduleId;
	}
}
