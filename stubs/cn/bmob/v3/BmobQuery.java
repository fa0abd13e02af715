// Stand-in for the Bmob cloud SDK's BmobQuery, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BmobQuery<T> {
	private String order;

	/** "field" sorts ascending, "-field" descending. */
	public BmobQuery<T> order(String order) {
		this.order = order;
		return this;
	}

	/** T is the type argument of the listener's anonymous subclass. */
	@SuppressWarnings("unchecked")
	public void findObjects(Context ctx, final FindListener<T> l) {
		Class<T> type = (Class<T>) ((ParameterizedType) l.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		try {
			JsonArray objects = Bmob.read(type.getSimpleName());
			if (objects.size() == 0) {
				Bmob.post(() -> l.onError(101, "object not found"));
				return;
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : objects)
				rows.add(e.getAsJsonObject());
			// Only a single field is handled. The real SDK also accepts a comma-separated list of
			// fields, which this stub would read as one field name.
			if (order != null) {
				final int sign = order.startsWith("-") ? -1 : 1;
				final String field = sign < 0 ? order.substring(1) : order;
				Collections.sort(rows, (a, b) -> sign * compare(a.get(field), b.get(field)));
			}
			// Every stored row is returned. The real SDK returns 10 results by default unless
			// setLimit asks for more.
			final List<T> list = new ArrayList<T>();
			for (JsonObject o : rows)
				list.add(Bmob.GSON.fromJson(o, type));
			Bmob.post(() -> l.onSuccess(list));
		} catch (IOException e) {
			Bmob.post(() -> l.onError(9015, e.toString()));
		}
	}

	/** A missing field sorts first; numbers by value, anything else as text. */
	private static int compare(JsonElement a, JsonElement b) {
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
		if (x.isNumber() && y.isNumber())
			return Double.compare(x.getAsDouble(), y.getAsDouble());
		return x.getAsString().compareTo(y.getAsString());
	}
}
