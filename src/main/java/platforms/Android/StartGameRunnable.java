/*
 * Calls SolonGame.startGame; it is the ready callback for initialization.
 */
package platforms.Android;

final class StartGameRunnable implements Runnable {
	
	private SolonGame game;

	StartGameRunnable(SolonGame owner) {
		game = owner;
	}
	
	@Override
	public final void run() {
		game.startGame();
	}
}
