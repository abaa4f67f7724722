/**
 * The ancient power of store item 5, 乾坤一挪: every enemy of this battle falls.
 */
public class PowerPanel {
    public void open(BattleUnit unit) {
        Battle battle = Battle.instance;
        Config enemies = unit instanceof Hero ? battle.enemyTeam : battle.ownTeam;
        Screen.showNotice(Game.graphics, Game.store.successTexts[5][0], -1, -1);
        for (int i = 0; i < enemies.unitCount; i++) {
            BattleUnit target = enemies.units[i];
            if (target.alive) {
                target.changeHp(-target.hp);
                target.performAttack(enemies, battle.ownTeam == enemies ? battle.enemyTeam : battle.ownTeam, unit);
            }
        }
    }
}
