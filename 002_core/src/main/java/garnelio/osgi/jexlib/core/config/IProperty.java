/*
 * Exposes one configuration entry as raw text and as typed values. The getters without a default
 * pass on parse or range errors. The overloads that take a default return that default instead.
 * The Long and Double overloads take optional bounds, where a null bound means no limit on that
 * side.
 */
package garnelio.osgi.jexlib.core.config;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public interface IProperty {

	public String getKey();

	public String getValue();

	public Long getLong();

	public Long getLong(long defaultLong);

	public Long getLong(Long min, Long max);

	public Long getLong(long defaultLong, Long min, Long max);

	public Double getDouble();

	public Double getDouble(double defaultDouble);

	public Double getDouble(Double min, Double max);

	public Double getDouble(double defaultDouble, Double min, Double max);

	public Date getDate() throws ParseException;

	public Date getDate(Date defaultDate);

	public Date getTime() throws ParseException;

	public Date getTime(Date defaultTime);

	public Date getDateTime() throws ParseException;

	public Date getDateTime(Date defaultDate);

	public File getFile();

	public Boolean getBoolean();

	public Boolean getBoolean(boolean defaultBoolean);

}
