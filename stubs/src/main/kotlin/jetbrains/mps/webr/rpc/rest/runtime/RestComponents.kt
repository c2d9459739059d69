// Stands in for the web framework's REST markers: beans that the REST application serves as resources or uses as providers.
package jetbrains.mps.webr.rpc.rest.runtime

interface Resource

interface Provider
