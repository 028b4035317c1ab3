package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rule the in-game menus rest on: BattleManager shows each list as a label array of
 * GameMenuTables with the code array declared after it (the names are shifted by one), so each
 * pair must hold as many codes as labels, or a row runs another row's code or none.
 */
public class MenuTablesTest {
    @Test
    public void everyListOfTheGridAndTheFunctionMenuHasOneCodePerLabel() {
        Object[][] pairs = {
            {GameMenuTables.titleLabels, GameMenuTables.deviceViewCodes},           // 1 character
            {GameMenuTables.skillViewOptionLabels, GameMenuTables.skillCodes},      // 3 skills
            {GameMenuTables.channelChatLabels, GameMenuTables.friendMenuCodes},     // 4 social
            {GameMenuTables.friendMenuLabels, GameMenuTables.kingdomCodes},         // 4 > friends
            {GameMenuTables.kingdomLabels, GameMenuTables.gangInfoCodes},           // 4 > rankings
            {GameMenuTables.incomingMailLabels, GameMenuTables.pathCodes},          // 7 mail
            {GameMenuTables.mallLabels, GameMenuTables.settingsCodes},              // 8 mall
            {GameMenuTables.worldMapLabels, GameMenuTables.mallCodes},              // 9 map
            {GameMenuTables.settingsLabels, GameMenuTables.ploughCodes},            // * settings
            {GameMenuTables.charSelectLabels, GameMenuTables.gameListCodes},        // 0 exit
            {GameMenuTables.passwordLabels, GameMenuTables.photoCodes},             // # service
            {GameMenuTables.rechargePrizeLabels, GameMenuTables.skillSetCodes},     // recharge prizes
            {GameMenuTables.pathfindingLabels, GameMenuTables.charSelectCodes},     // the function menu
            {GameMenuTables.gangInfoLabels, GameMenuTables.playerInfoCodes},        // its gang-war rankings
            {GameMenuTables.friendRequestLabels, GameMenuTables.chatCodes},         // the menu on a player
        };
        for (Object[] pair : pairs) {
            String[] labels = (String[]) pair[0];
            assertEquals(labels[0], labels.length, ((int[]) pair[1]).length);
        }
        assertEquals(GameMenuTables.chatCodes.length, GameMenuTables.chatFlags.length);
    }
}
