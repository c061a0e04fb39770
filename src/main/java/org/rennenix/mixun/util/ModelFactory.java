package org.rennenix.mixun.util;

public class ModelFactory {
	
	public static Placeholder newPlaceholder() {
		return new Placeholder();
	}
	
	public static RefreshQuestionStateTask newRefreshQuestionStateTask() {
		return new RefreshQuestionStateTask();
	}
	
	public static LoadRoomStateTask newLoadRoomStateTask() {
		return new LoadRoomStateTask();
	}
}
