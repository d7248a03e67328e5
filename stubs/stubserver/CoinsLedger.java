// Stand-in for the coins server's ledger (https://coins-server.example/acc/app.php?ac=17, not to be had): it keeps
// each device's coin balance from the reports CoinsActivity sends (&coiearn=n adds, &coistats/&coithem/&coidona/
// &coifone=n subtract) and answers "ok".
package stubserver;

import java.util.HashMap;
import java.util.Map;

public final class CoinsLedger {
  private static final Map<String, Integer> balances = new HashMap<>();

  private CoinsLedger() {
  }

  public static void register() {
    StubServer.route("/acc/app.php", exchange -> {
      Map<String, String> p = StubServer.params(exchange);
      int change = 0;
      for (Map.Entry<String, String> e : p.entrySet()) {
        if (e.getKey().matches("coi(earn|stats|them|dona|fone)")) {
          int n = Integer.parseInt(e.getValue());
          change += e.getKey().equals("coiearn") ? n : -n;
        }
      }
      if (!"17".equals(p.get("ac")) || change == 0) {
        StubServer.reply(exchange, 400, new byte[0]);
        return;
      }
      synchronized (balances) {
        balances.merge(p.get("mobid"), change, Integer::sum);
      }
      StubServer.reply(exchange, "ok");
    });
  }

  /** The balance the ledger holds for a device, after the reports it has had. */
  public static int balance(String mobid) {
    synchronized (balances) {
      return balances.getOrDefault(mobid, 0);
    }
  }
}
