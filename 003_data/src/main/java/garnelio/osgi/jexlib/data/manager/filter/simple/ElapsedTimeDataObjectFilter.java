/*
 * Filter that includes data objects whose timestamp, read through the factory, is younger than a
 * limit set as a duration in seconds or as a cutoff date. For each included object it schedules a
 * task for the moment the object ages out, which posts proxy.revalidateFilter on the Swing event
 * thread. Nothing passes until setElapsedTime or setElapsedDate creates the timer.
 */
package garnelio.osgi.jexlib.data.manager.filter.simple;

import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class ElapsedTimeDataObjectFilter<V extends GarnelioDataObject<?>> extends AbstractDataObjectFilter<V> {
	private static final Date UNKNOWN_TIME = new Date(0x7FFFFFFFL * 1000L);
	private Timer expirationTimer;
	private long elapsedDuration = -1L;
	private Date elapsedDate = null;
	private boolean includeNullValue = false;

	private final DataManagerProxy<?, V> proxy;
	private final Factoryable<Object, V> factory;

	/**
	 * Identifiers that already have a pending task, so an object gets at most one task until the
	 * next update notification clears this set.
	 */
	private final Set<Object> scheduledObject;

	public ElapsedTimeDataObjectFilter(DataManagerProxy<?, V> aProxy, boolean includeNullValue, Factoryable<Object, V> aFactory) {
		super();
		proxy = aProxy;
		this.includeNullValue = includeNullValue;
		factory = aFactory;
		scheduledObject = new HashSet<Object>();
	}

	public ElapsedTimeDataObjectFilter(DataManagerProxy<?, V> aProxy, Factoryable<Object, V> aFactory) {
		this(aProxy, false, aFactory);
	}

	@Override
	public boolean isIncluded(final V dataObject) {
		boolean included = false;
		Object filteredItem = factory.create(dataObject);
		if (filteredItem == null || filteredItem.equals(UNKNOWN_TIME)) {
			if (!includeNullValue)
				return false;
			else
				return true;
		}
		long expirationTime = 0L;
		// Current time in whole seconds plus one; expirationTime becomes the object's age in
		// seconds, with a Number read as epoch seconds and a Date converted from milliseconds,
		// while any other type leaves the age at 0.
		long currentDate = System.currentTimeMillis() / 1000 + 1;

		if (filteredItem instanceof Number) {
			expirationTime = currentDate - (((Number) filteredItem).longValue());
		} else if (filteredItem instanceof Date) {
			expirationTime = currentDate - ((Date) filteredItem).getTime() / 1000;
		}

		if (elapsedDuration != -1L)
			included = elapsedDuration > expirationTime;
		else {
			if (elapsedDate == null)
				return false;
			else {
				// Date mode compares ages: the object passes when it is younger than the cutoff
				// date.
				included = currentDate - elapsedDate.getTime() / 1000 > expirationTime;
			}
		}

		if (included) {
			if (!scheduledObject.contains(dataObject.getIdentifier())) {
				scheduledObject.add(dataObject.getIdentifier());
				// Delay is the remaining lifetime: with elapsedDuration 60 and an object stamped
				// 20 seconds ago, the age is 21, 60 > 21 includes it, and the task fires after (60
				// - 21) * 1000 = 39000 ms.
				expirationTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								proxy.revalidateFilter(dataObject);
							}
						});
					}
				}, ((elapsedDuration != -1L) ? elapsedDuration - expirationTime : currentDate - elapsedDate.getTime() / 1000 - expirationTime) * 1000);
			}
		} else {
			scheduledObject.remove(dataObject.getIdentifier());
		}
		return included;
	}

	public void setElapsedTime(long aElapsedDuration) {
		setEnabled(true);
		elapsedDuration = aElapsedDuration;
		elapsedDate = null;
		if (expirationTimer != null)
			expirationTimer.cancel();
		// Cancelling drops all pending tasks of the old timer; the new daemon timer does not keep
		// the JVM alive.
		expirationTimer = new Timer(true);
		fireDataObjectFilterUpdated();
	}

	public void fireDataObjectFilterUpdated() {
		// Clearing first lets the re-evaluation that listeners trigger schedule fresh tasks on the
		// current timer.
		scheduledObject.clear();
		super.fireDataObjectFilterUpdated();
	}

	public void setElapsedDate(Date aElapsedDate) {
		setEnabled(true);
		elapsedDuration = -1L;
		elapsedDate = aElapsedDate;
		if (expirationTimer != null)
			expirationTimer.cancel();
		expirationTimer = new Timer(true);
		fireDataObjectFilterUpdated();
	}

	@Override
	public void clearFilter() {
		elapsedDuration = -1L;
		elapsedDate = null;
		scheduledObject.clear();
		// The timer stays cancelled; with both limits reset, isIncluded returns false before
		// scheduling.
		if (expirationTimer != null)
			expirationTimer.cancel();
		fireDataObjectFilterUpdated();
	}
}
