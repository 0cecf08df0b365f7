/*
 * Builds, once at class load, an unmodifiable map from the legend colors of query 53 to three
 * fixed messages, plus one shared ColumnSchema instance.
 */
package app.query.meta;

import app.query.model.ExternalQuery;
import app.query.model.Queries;
import app.resource.ResultMetadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ResultMessages
{
  static final int[] ids;
  public static final Map<Integer, String> messages;
  public static final ResultMetadata schema;

  static
  {
    // Query 53 must be an ExternalQuery with at least three ranges; otherwise the static
    // initializer fails and the class cannot be loaded.
    ExternalQuery query = (ExternalQuery)Queries.getInstance().createQuery(53);

    ids = new int[query.getLegendCount()];
    for (int i = 0; i < query.getLegendCount(); i++) {
      ids[i] = query.getLegendItem(i).getColor();
    }
    HashMap<Integer, String> map = new HashMap<>(ids.length);
    // Messages are tied to legend order, so reordering the ranges changes which color gets which
    // text.
    map.put(Integer.valueOf(ids[0]), "\u0418\u0437\u0434\u0430\u0434\u0435\u043d\u043e \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435");
    map.put(Integer.valueOf(ids[1]), "\u0418\u0437\u0434\u0430\u0434\u0435\u043d \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b \u0431\u0435\u0437 \u0441\u0435\u0447");
    map.put(Integer.valueOf(ids[2]), "\u0418\u0437\u0432\u043e\u0437\u0435\u043d\u0430 \u0434\u044a\u0440\u0432\u0435\u0441\u0438\u043d\u0430");
    messages = Collections.unmodifiableMap(map);
    schema = new ColumnSchema();
  }
}
