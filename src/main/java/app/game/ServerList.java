package app.game;

import app.net.Strings;
import app.state.GameController;
import game.ui.ServerListMenu;

/**
 * Settings of this install (platform code, server choice, client version) and the server list.
 * The list comes from the setting -Dservers=name:host:port[,name:host:port...].
 */
public final class ServerList {
   /** The running game; input and ticks are ignored while it is null. */
   public static GameController gameClient;
   /** Platform code: 1 android, 2 iphone, 4 pc, other j2me. */
   public static byte retryCount;
   /** 2 when registration in the game is open (and the idle prompt is on). */
   public static int serverFlag;
   /** At 240 and above no fixed server is added to the list and slot 2 is used. */
   public static int deviceCode;
   public static byte serverSlot;
   public static String defaultHost = "";
   public static int defaultPort;
   /** Host of the fixed server ServerListMenu appends: the setting -DfixedServer, else this machine. */
   public static String fixedHost = System.getProperty("fixedServer", "127.0.0.1");
   /** Client version, sent at login. */
   public static String version = "2.3.0";

   /**
    * Reads the server list from the setting, keeps it in record ipArmy2 and shows it; without a
    * setting nothing changes.
    */
   public static void fetchServerList() {
      String setting = System.getProperty("servers", "").trim();
      if (setting.length() == 0) {
         return;
      }
      String[] entries = setting.split(",");
      String[] names = new String[entries.length];
      String[] hosts = new String[entries.length];
      short[] ports = new short[entries.length];
      for (int i = 0; i < entries.length; ++i) {
         String entry = entries[i].trim();
         int first = entry.indexOf(':');
         int last = entry.lastIndexOf(':');
         names[i] = entry.substring(0, first);
         hosts[i] = entry.substring(first + 1, last);
         ports[i] = (short) Integer.parseInt(entry.substring(last + 1).trim());
      }
      app.game2.ServerList table = app.game2.ServerList.create(names, hosts, ports);
      try {
         Strings.saveRecord("ipArmy2", table.toBytes());
      } catch (Exception e) {
         e.printStackTrace();
      }
      applyServers(table);
   }

   /** Shows the table in the server list. */
   public static void applyServers(app.game2.ServerList table) {
      ServerListMenu.serverNames = table.hostNames;
      ServerListMenu.serverHosts = table.hostAddresses;
      ServerListMenu.serverPorts = table.ports;
   }
}
