/*
 * Stand-in for the offers server (stubs/): its API is gone, so this small HTTP server answers the
 * app's calls on loopback from dados.json beside it. GET /categorias lists the categories;
 * GET /ofertas?latitude=&longitude=[&tipo[]=N...][&descricao=] answers {"empresas": [...]}, nearest
 * first, with distancia in metres; GET /imagens/<nome>.png is a solid placeholder image.
 * It keeps the path and query of each request, for whoever started it in-process.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ServidorOfertas {

    private final HttpServer http;
    private final JsonObject dados;
    private final List<String> pedidos = new CopyOnWriteArrayList<String>();

    public static void main(String[] args) throws IOException {
        new ServidorOfertas(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** Starts the server on loopback, at the given port. */
    public ServidorOfertas(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        String texto = new String(ServidorOfertas.class.getResourceAsStream("dados.json").readAllBytes(), StandardCharsets.UTF_8);
        dados = new Gson().fromJson(texto.replace("{servidor}", "http://localhost:" + porta + "/"), JsonObject.class);
        http.createContext("/", this::atender);
        http.start();
        System.out.println("Servidor de ofertas em http://localhost:" + porta + "/");
    }

    public void parar() {
        http.stop(0);
    }

    /** Path and raw query of each request received, in order. */
    public List<String> getPedidos() {
        return pedidos;
    }

    private void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getRawPath();
        String consulta = troca.getRequestURI().getRawQuery();
        pedidos.add(consulta == null ? caminho : caminho + "?" + consulta);
        if (caminho.equals("/categorias")) {
            responder(troca, 200, "application/json; charset=utf-8", dados.get("categorias").toString());
        } else if (caminho.equals("/ofertas")) {
            JsonObject resposta = new JsonObject();
            resposta.add("empresas", ofertas(consulta == null ? "" : consulta));
            responder(troca, 200, "application/json; charset=utf-8", resposta.toString());
        } else if (caminho.startsWith("/imagens/") && caminho.endsWith(".png")) {
            BufferedImage imagem = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) imagem.getRaster().getDataBuffer()).getData(),
                    Color.HSBtoRGB((caminho.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(imagem, "png", png);
            responder(troca, 200, "image/png", png.toByteArray());
        } else {
            responder(troca, 404, "text/plain", "não encontrado");
        }
    }

    private JsonArray ofertas(String consulta) throws IOException {
        double latitude = 0, longitude = 0;
        Set<Integer> tipos = new HashSet<Integer>();
        String descricao = null;
        for (String par : consulta.split("&")) {
            String[] nomeValor = URLDecoder.decode(par, "UTF-8").split("=", 2);
            if (nomeValor[0].equals("latitude")) {
                latitude = Double.parseDouble(nomeValor[1]);
            } else if (nomeValor[0].equals("longitude")) {
                longitude = Double.parseDouble(nomeValor[1]);
            } else if (nomeValor[0].equals("tipo[]")) {
                tipos.add(Integer.valueOf(nomeValor[1]));
            } else if (nomeValor[0].equals("descricao")) {
                descricao = nomeValor[1].toLowerCase();
            }
        }
        List<JsonObject> achadas = new ArrayList<JsonObject>();
        for (JsonElement elemento : dados.getAsJsonArray("empresas")) {
            JsonObject empresa = elemento.getAsJsonObject().deepCopy();
            String texto = empresa.get("nomeFantasia").getAsString();
            for (JsonElement oferta : empresa.getAsJsonArray("ofertas")) {
                texto += " " + oferta.getAsJsonObject().get("ofe_titulo").getAsString() + " " + oferta.getAsJsonObject().get("descricao").getAsString();
            }
            if ((tipos.isEmpty() || tipos.contains(empresa.get("categoria").getAsInt()))
                    && (descricao == null || texto.toLowerCase().contains(descricao))) {
                empresa.addProperty("distancia", Math.round(distancia(latitude, longitude,
                        empresa.get("latitude").getAsDouble(), empresa.get("longitude").getAsDouble())));
                achadas.add(empresa);
            }
        }
        achadas.sort(Comparator.comparingDouble(empresa -> empresa.get("distancia").getAsDouble()));
        JsonArray resposta = new JsonArray();
        achadas.forEach(resposta::add);
        return resposta;
    }

    /** Great-circle distance in metres (haversine). */
    static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(a));
    }

    private static void responder(HttpExchange troca, int status, String tipo, Object corpo) throws IOException {
        byte[] bytes = corpo instanceof byte[] ? (byte[]) corpo : corpo.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, bytes.length);
        OutputStream saida = troca.getResponseBody();
        saida.write(bytes);
        saida.close();
    }
}
