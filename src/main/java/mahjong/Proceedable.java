/*
 * Single no-argument proceed callback; SplashCanvas implements it to leave its screen.
 */
package mahjong;

public interface Proceedable
{
    public void proceed();
}
