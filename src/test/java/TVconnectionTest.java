/*
 * Checks TVconnection's status: pit whenever the car is in the pits or spectating, otherwise
 * yellow below a speed of 4680 and green from 4680, which getSpeed reports as 51.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TVconnectionTest {

	@Test
	public void statusIsPitThenYellowWhenSlowElseGreen() {
		TVconnection car = new TVconnection(1, 10, 4, 0, 0, 0, 4679, 0, 0, 0);
		assertEquals(TVconnection.YELLOW, car.getStatus());
		car.speed = 4680;
		assertEquals(TVconnection.GREEN, car.getStatus());
		assertEquals(51, car.getSpeed());
		car.setPits(true);
		assertEquals(TVconnection.PIT, car.getStatus());
		car.setPits(false);
		car.setSpectate(true);
		assertEquals(TVconnection.PIT, car.getStatus());
	}
}
