/*
 * Callback interface with one no-argument method that asks implementers to open a settings menu.
 */
package com.garsavel.huiben.listener;

public interface DrawerLayouyListener {

    void openSettingMenu();

}
