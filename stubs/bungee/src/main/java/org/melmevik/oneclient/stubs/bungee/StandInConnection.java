// Stand-in for a BungeeCord player connection or console (not served here): a dynamic proxy for ProxiedPlayer or
// CommandSender that keeps permissions and prints what it is sent; other members throw.
package org.melmevik.oneclient.stubs.bungee;

import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HexFormat;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

final class StandInConnection implements InvocationHandler {
    private final String name;
    /**
     * Null for the console, which has every permission.
     */
    private final UUID uniqueId;
    private final PrintStream out;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();

    private StandInConnection(String name, UUID uniqueId, PrintStream out) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.out = out;
    }

    static <T> T create(Class<T> type, String name, UUID uniqueId, PrintStream out) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                new StandInConnection(name, uniqueId, out)));
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        switch (method.getName() + "/" + method.getParameterCount()) {
            case "getName/0", "toString/0":
                return this.name;
            case "getUniqueId/0":
                return this.uniqueId;
            case "hashCode/0":
                return System.identityHashCode(self);
            case "equals/1":
                return self == args[0];
            // BungeeCord would send this plugin message to the client. Here it is printed as
            // channel and hex payload, the form the tests match.
            case "sendData/2":
                this.out.println(this.name + " <- " + args[0] + " " + HexFormat.of().formatHex((byte[]) args[1]));
                return null;
            case "sendMessage/1":
                // Chat is printed as plain text with colour codes stripped rather than delivered,
                // so tests compare bare strings.
                String text = args[0] instanceof String message ? message
                        : args[0] instanceof BaseComponent component ? component.toPlainText()
                        : BaseComponent.toPlainText((BaseComponent[]) args[0]);
                this.out.println(this.name + " <- " + ChatColor.stripColor(text));
                return null;
            case "hasPermission/1":
                return this.uniqueId == null || this.permissions.contains(((String) args[0]).toLowerCase());
            case "setPermission/2":
                if ((Boolean) args[1]) {
                    this.permissions.add(((String) args[0]).toLowerCase());
                } else {
                    this.permissions.remove(((String) args[0]).toLowerCase());
                }
                return null;
            case "getPermissions/0":
                return Set.copyOf(this.permissions);
            default:
                throw new UnsupportedOperationException("The stand-in " + this.name + " has no " + method.getName());
        }
    }
}
