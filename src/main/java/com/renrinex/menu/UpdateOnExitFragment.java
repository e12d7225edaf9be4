package com.renrinex.menu;

/**
 * Provide easy way to inform that fragment should refresh it's data
 */
public interface UpdateOnExitFragment
{
    /**
     * Called just before the fragment is left by Back.
     */
    void updateOnExit();
}
