/*
 * Provides Mod Menu with this mod's config screen: the factory builds an NmvHubScreen from the
 * parent screen it is given.
 */
package norrevo.visualssmp.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import norrevo.visualssmp.client.gui.NmvHubScreen;

/** Экран настроек мода для Mod Menu. */
public class NmvModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return NmvHubScreen::new;
    }
}
