/*
 * Finishes the game activity; it is the timeout callback for initialization.
 */
package platforms.Android;

final class FinishRunnable implements Runnable {
	
	private SolonGame game;

	FinishRunnable(SolonGame owner) {
		game = owner;
	}
	
	@Override
	public final void run() {
		game.finish();
	}
}
