// Stands in for the loader's FMLPaths: folders under the game directory, which is the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final Path path;

    FMLPaths(String relative) {
        this.path = Path.of(relative).toAbsolutePath();
    }

    public Path get() {
        return path;
    }
}
