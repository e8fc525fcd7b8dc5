// Stand-in for the LayaAir engine's runtime-proxy interface: the engine calls back through it; nothing here calls it.
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}
