/*
 * Stand-in for the VM agent's file and command service: uploads go to a folder per transporter
 * host under the system temp folder, and commands run on this machine in that folder.
 */
package com.company.product.services.rts.file.recovery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

import com.company.product.api.plugin.features.transporter.call.ExecuteCommandResponse;
import com.company.product.api.plugin.misc.GenericException;
import com.company.product.services.credential.core.model.Credential;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;

@Service
public class FileRecoveryService {

    public static Path folderOf(TransporterHost th) throws IOException {
        return Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "vm-agent-" + th.getHost() + "-" + th.getPort()));
    }

    public void uploadFileViaAgent(TransporterHost th, Credential credential, InputStream in, String name, String targetFolder)
            throws GenericException {
        try {
            Files.copy(in, folderOf(th).resolve(name), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new GenericException("Upload of " + name + " failed", e);
        }
    }

    public ExecuteCommandResponse executeCommand(Long sessionId, TransporterHost th, String username, String password,
                                                 String shell, String[] args, OutputStream out) throws IOException, GenericException {
        try {
            return run(th, shell, args, out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new GenericException("Command " + shell + " was interrupted", e);
        }
    }

    public ExecuteCommandResponse executeCommand(TransporterHost th, String username, String password, String shell,
                                                 String[] args, OutputStream out, String fileName) throws IOException {
        try {
            return run(th, shell, args, out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Command on " + fileName + " was interrupted", e);
        }
    }

    private ExecuteCommandResponse run(TransporterHost th, String shell, String[] args, OutputStream out)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(shell));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(folderOf(th).toFile()).redirectErrorStream(true).start();
        process.getInputStream().transferTo(out);
        return new ExecuteCommandResponse(process.waitFor());
    }
}
