import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends GameTestBase {
    @Test
    public void autoBattleOnFirstStageIsWonAndPaysExperience() {
        int exp = Game.heroes[0].turnCount;
        int result = new Battle().fight(0, 2 | 4, 0);
        assertEquals(1, result);
        assertEquals(1, Game.victories);
        assertTrue(Game.heroes[0].turnCount != exp || Game.heroes[0].rank > 1);
        assertEquals(1, Game.clearedLevels[0]);
    }
}
