/*
 * Stand-in for the LuckPerms plugin, the permission store behind the real LuckPerms API. The
 * stand-in server registers a new, empty one with LuckPermsProvider at start. It keeps each user's
 * permission nodes in memory and prints each change as "[LuckPerms] <name>: <node>=<value> added".
 * Only what APS Areas reaches is answered, through dynamic proxies of the API's interfaces; any other
 * call throws UnsupportedOperationException.
 */
package luckperms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.PermissionNode;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class LuckPermsStandIn {
    private final MinecraftServer server;
    private final Map<UUID, Map<String, Boolean>> nodes = new HashMap<>();

    private LuckPermsStandIn(MinecraftServer server) {
        this.server = server;
    }

    @SuppressWarnings("unchecked")
    public static void register(MinecraftServer server) throws ReflectiveOperationException {
        LuckPermsStandIn store = new LuckPermsStandIn(server);
        LuckPerms api = proxy(LuckPerms.class, (p, m, a) -> switch (m.getName()) {
            case "getUserManager" -> proxy(UserManager.class, (p2, m2, a2) -> store.modifyUser(m2, (UUID) a2[0], (Consumer<User>) a2[1]));
            case "getNodeBuilderRegistry" -> proxy(NodeBuilderRegistry.class, (p2, m2, a2) -> permissionBuilder(m2));
            default -> throw new UnsupportedOperationException(m.getName());
        });
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static void expect(Method method, String name) {
        if (!method.getName().equals(name)) throw new UnsupportedOperationException(method.getName());
    }

    /** Runs the change at once on the user's nodes, which exist from the first change on. */
    private CompletableFuture<Void> modifyUser(Method method, UUID uuid, Consumer<User> action) {
        expect(method, "modifyUser");
        // The user starts empty and nothing is saved. The real modifyUser loads the user from
        // storage, applies the action, then saves the change.
        Map<String, Boolean> userNodes = nodes.computeIfAbsent(uuid, k -> new HashMap<>());
        NodeMap data = proxy(NodeMap.class, (p, m, a) -> change(m, uuid, userNodes, (Node) a[0]));
        action.accept(proxy(User.class, (p, m, a) -> {
            expect(m, "data");
            return data;
        }));
        return CompletableFuture.completedFuture(null);
    }

    private DataMutateResult change(Method method, UUID uuid, Map<String, Boolean> userNodes, Node node) {
        boolean add = method.getName().equals("add");
        if (!add) expect(method, "remove");
        // Nodes are kept by permission and value only, dropping the contexts and expiry that real
        // LuckPerms nodes carry.
        boolean changed = add ? !Objects.equals(userNodes.put(node.getKey(), node.getValue()), node.getValue())
                : userNodes.remove(node.getKey(), node.getValue());
        if (!changed) return add ? DataMutateResult.FAIL_ALREADY_HAS : DataMutateResult.FAIL_LACKS;
        String name = server.method_3760().method_14571().stream().filter(player -> player.method_5667().equals(uuid))
                .map(class_3222::getNameString).findFirst().orElse(uuid.toString());
        server.show("LuckPerms", name + ": " + node.getKey() + "=" + node.getValue() + (add ? " added" : " removed"));
        return DataMutateResult.SUCCESS;
    }

    private static PermissionNode.Builder permissionBuilder(Method method) {
        expect(method, "forPermission");
        Object[] keyAndValue = {null, true};
        return proxy(PermissionNode.Builder.class, (builder, m, a) -> switch (m.getName()) {
            case "permission" -> {
                keyAndValue[0] = a[0];
                yield builder;
            }
            case "value" -> {
                keyAndValue[1] = a[0];
                yield builder;
            }
            // The built node answers only its key and value. Calls such as getContexts or getType,
            // which real nodes answer, throw here.
            case "build" -> proxy(PermissionNode.class, (p, m2, a2) -> switch (m2.getName()) {
                case "getKey", "getPermission" -> keyAndValue[0];
                case "getValue" -> keyAndValue[1];
                default -> throw new UnsupportedOperationException(m2.getName());
            });
            default -> throw new UnsupportedOperationException(m.getName());
        });
    }
}
